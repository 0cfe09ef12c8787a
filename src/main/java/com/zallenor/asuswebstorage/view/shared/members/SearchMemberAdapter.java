/*
 * Lists member search results in a RecyclerView and tracks which rows the user ticks. Each bind
 * shows the nickname, or the user id when the nickname is blank, hides an email of "n/a", and
 * loads a circular avatar with Glide from a relay URL built from the current ApiConfig. Checkbox
 * changes write into selectedMembers, keyed by row position. Tapping anywhere on a row toggles its
 * checkbox, and callers read the choice through getSelectedMembers().
 */
package com.zallenor.asuswebstorage.view.shared.members;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zallenor.asuswebstorage.ASUSWebstorage;

import util.bytes.Base64Util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.SearchMember;

public class SearchMemberAdapter extends RecyclerView.Adapter<SearchMemberAdapter.SearchMemberViewHolder> {
    private List<SearchMember> members;
    /**
     * Keys are adapter positions at bind time, so entries match members only while the list keeps
     * its order; the getter hands out this same map.
     */
    private HashMap<Integer, SearchMember>selectedMembers = new HashMap<>();
    private Context context;

    public SearchMemberAdapter(Context context, List<SearchMember>members){
        this.context = context;
        this.members = members;
    }

    /**
     * Caching is off both on disk and in memory, so every bind requests the avatar again; if
     * encoding fails, the URL stays null and Glide shows the fallback icon.
     */
    private void loadAvatar(ImageView v, String accountId){
        ApiConfig apiConfig = ASUSWebstorage.getApiConfig("0");
        String urlString = null;
        try {
            // For accountId "abc", the text encoded here is "ac=abc,st=0,pv=1", and the result
            // becomes the path segment before ".jpg".
            String param= Base64Util.encode("ac="+accountId+",st="+0+",pv="+1, "UTF-8");
            urlString = "https://" + apiConfig.getWebRelay()+"/webrelay/getuseravatar/"+apiConfig.getToken()+"/"+ param + ".jpg" +
                    "?dis=" + ASUSWebstorage.getProductSid() + "&ecd=1&fue=0";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Glide.with(context)
                .load(urlString)
                .error(R.drawable.icon_user)
                .fallback(R.drawable.icon_user)
                .placeholder(R.drawable.icon_user)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(v);
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both yield zero rows.
        if(members!=null && members.size()>0){
            return members.size();
        }
        return 0;
    }

    public HashMap<Integer, SearchMember> getSelectedMembers() {
        return selectedMembers;
    }

    @Override
    public void onBindViewHolder(SearchMemberViewHolder viewHolder, final int position) {
        final SearchMember member = members.get(position);
        // A nickname of only spaces counts as missing, since it is trimmed before the empty check.
        String nickName = member.getNickname();
        // Falls back to the user id when no nickname is set
        if(nickName!=null && !member.getNickname().trim().equals(""))
            nickName = member.getNickname();
        else
            nickName = member.getUserId();

        viewHolder.nickname.setText(nickName);
        if(member.getAccountId()!=null)
            loadAvatar(viewHolder.avatar, member.getAccountId());
        // getEmail() must not return null, because equals is called on its result.
        viewHolder.mail.setText(member.getEmail().equals("n/a")?"": member.getEmail());

        // Removing the listener first stops setChecked on a recycled holder from firing the
        // previous row's listener and changing the map.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(selectedMembers.containsKey(position));
        // The listener captures this bind's position and member, which become the map key and
        // value.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                if(isChecked)
                    selectedMembers.put(position, member);
                else
                    selectedMembers.remove(position);
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggle() fires the checked-change listener, so a row tap updates selectedMembers
                // the same way a checkbox tap does.
                viewHolder.checkBox.toggle();
            }
        });
    }

    @Override
    public SearchMemberViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_search_member_result, viewGroup, false);
        return new SearchMemberViewHolder(view);
    }

    public static class SearchMemberViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public ImageView avatar;
        public TextView nickname;
        public TextView mail;

        public SearchMemberViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.cb_search_member_result);
            avatar = view.findViewById(R.id.iv_search_member_image);
            nickname = view.findViewById(R.id.tv_search_member_nickname);
            mail = view.findViewById(R.id.tv_search_member_mail);
        }
    }
}
