/*
 * Reads the authorization URL from its arguments, loads it in a WebView built in code, and watches
 * each navigation. The redirect target comes from that URL's redirect_uri parameter. The first
 * navigation that starts with it is not loaded. Instead it goes to a new RegisterActivity, and the
 * current host finishes.
 */
package com.zallenor.asuswebstorage.view.common.register

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/**
 * Shows the sign-in page of an OpenID authorization URL inside the app. When the page redirects to
 * the URL's redirect_uri, the redirect reaches RegisterActivity as a browser's would, together with
 * the URL's client id and the host's client secret, which the code exchange needs.
 */
class OidcWebFragment : Fragment() {

    companion object {
        private const val ARG_URL = "AuthUrl"

        fun newInstance(url: String): OidcWebFragment {
            val fragment = OidcWebFragment()
            // The URL travels in the arguments so it survives the fragment being recreated.
            fragment.arguments = Bundle().apply { putString(ARG_URL, url) }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val authUri = Uri.parse(requireArguments().getString(ARG_URL, ""))
        // With no redirect_uri the string is empty and every page loads normally.
        val redirect = authUri.getQueryParameter("redirect_uri") ?: ""
        return WebView(requireContext()).apply {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // Prefix match, so a redirect carrying extra path or query, such as code and
                    // state, still counts; returning false lets the WebView load the page itself.
                    if (redirect.isEmpty() || !url.startsWith(redirect)) return false
                    // The cast fails if the fragment is hosted by any other activity.
                    val host = requireActivity() as RegisterActivity
                    // ACTION_VIEW with the redirect URL as data, aimed explicitly at
                    // RegisterActivity; client_id is null when the URL lacks it.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url), host, RegisterActivity::class.java)
                        .putExtra("IDP_CLIENT", host.getClientSecret())
                        .putExtra("IDP_CLIENT_ID", authUri.getQueryParameter("client_id")))
                    // The old host finishes, so only the new RegisterActivity remains.
                    host.finish()
                    return true
                }
            }
            loadUrl(authUri.toString())
        }
    }
}
