/*
 * Lists the access entries of a share and reports taps and delete taps through
 * ShareMemberListener. The constructor finds the current user's entry by comparing shareForUserid
 * with the ApiConfig user id, and sets canManage from it. The fields privilege, contributorMode
 * and teamMemberMode are shared state: the constructor fills them, each bind overwrites them with
 * its own row, and matchesPrivilege reads them. Each bind then picks the permission icon, the
 * manager label and whether the delete icon shows.
 */
package com.zallenor.asuswebstorage.view.shared.members;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.utility.ConfigResources;

import util.bytes.Base64Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Acl;

public class ShareMemberAdapter extends RecyclerView.Adapter<ShareMemberAdapter.ShareMemberViewHolder> {
    /**
     * The entries shown; may be null, which getItemCount treats as empty.
     */
    private ArrayList<Acl> acls;
    /**
     * Compared with the current user id to allow delete on every row; must not be null.
     */
    private String ownerUserId;


    private Activity activity;
    private ShareMemberListener listener;

    /**
     * Stays false unless the constructor finds the current user's entry and it passes the
     * manage-level check.
     */
    private boolean canManage = false;
    /**
     * After construction these hold the last entry matching the current user; each bind then
     * replaces them with the bound row's values.
     */
    private String privilege;
    private String contributorMode;
    private String teamMemberMode;

    // Compares the entity modes when both are known, otherwise the plain privilege code
    private boolean matchesPrivilege(String priv, String tmode, String cmode) {
        // contributorMode is compared with the second argument and teamMemberMode with the third;
        // the privilege code is checked only when either mode is null, and the result is false
        // when the privilege is null too.
        if (contributorMode != null && teamMemberMode != null) {

            return contributorMode.equals(tmode) && teamMemberMode.equals(cmode);
        } else if (privilege != null) {
            return privilege.equals(priv);
        }
        return false;
    }

    public ShareMemberAdapter(Activity activity, ArrayList<Acl>acls, String ownerUserId, ShareMemberListener listener){
        this.activity = activity;
        this.acls = acls;
        this.ownerUserId = ownerUserId;
        this.listener = listener;

        final ApiConfig config = ASUSWebstorage.getApiConfig("0");
        for (Acl acl : acls) {
            // shareForUserid must not be null; if several entries match, the last one decides
            // privilege and canManage.
            if (acl.shareForUserid.equals(config.userid)) {
                privilege = acl.privilege;
                contributorMode = acl.entityModeContributor;
                teamMemberMode = acl.entityModeTeamMember;

                // For example, with both modes null and privilege "ff", canManage becomes true.
                canManage = matchesPrivilege("ff", ConfigResources.getCanEdit(this.activity), ConfigResources.getCanEdit(this.activity));
            }
        }
    }

    /**
     * Builds the same relay URL and uncached circular Glide load as the search list, bound to the
     * activity.
     */
    private void loadAvatar(ImageView v, String accountId){
        ApiConfig apiConfig = ASUSWebstorage.getApiConfig("0");
        String urlString = null;
        try {
            String param= Base64Util.encode("ac="+accountId+",st="+0+",pv="+1, "UTF-8");
            urlString = "https://" + apiConfig.getWebRelay()+"/webrelay/getuseravatar/"+apiConfig.getToken()+"/"+ param + ".jpg" +
                    "?dis=" + ASUSWebstorage.getProductSid() + "&ecd=1&fue=0";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Glide.with(activity)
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
        if(acls==null){
            return 0;
        }
        if(acls.size()==0)
            return 0;

        return acls.size();
    }


    @Override
    public void onBindViewHolder(ShareMemberViewHolder viewHolder, int pos) {
        Acl acl = acls.get(pos);
        // Overwrites the shared fields so the matchesPrivilege checks below read this row's
        // values.
        privilege = acl.privilege;
        contributorMode = acl.entityModeContributor;
        teamMemberMode = acl.entityModeTeamMember;

        String accountId = acl.shareForAvatarID;

        if(accountId!=null)
            loadAvatar(viewHolder.avatar, accountId);
        String username = acl.shareForUserid;
        viewHolder.nameView.setText(username);

        final ApiConfig config = ASUSWebstorage.getApiConfig("0");
        // Hidden first, so a recycled view does not keep the previous row's state.
        viewHolder.deleteIcon.setVisibility(View.GONE);
        // The owner or a managing member may remove entries
        if (ownerUserId.equals(config.userid) || canManage) {
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        }

        // Checks run in order and the first match wins; only the "f2" and "f4" checks pass two
        // different mode values. With both modes null and privilege "44", the two "ff" checks
        // fail, and the row gets the read-only icon with the manager label hidden.
        if (matchesPrivilege("ff", ConfigResources.getCanEditNotShare(activity), ConfigResources.getCanEditNotShare(activity))) {
            viewHolder.authIcon.setImageResource(R.drawable.icon_user_editable_clicked);
        } else if (matchesPrivilege("ff", ConfigResources.getCanEdit(activity), ConfigResources.getCanEdit(activity))) {
            viewHolder.authIcon.setImageResource(R.drawable.icon_user_editable_clicked);
            viewHolder.managerView.setVisibility(View.VISIBLE);

            // The current user's own manager row never shows the delete icon, and the return skips
            // hiding managerView below.
            if(acl.shareForUserid.equals(config.userid))
                viewHolder.deleteIcon.setVisibility(View.GONE);
            else if (ownerUserId.equals(config.userid) || canManage)
                viewHolder.deleteIcon.setVisibility(View.VISIBLE);
            return;
        } else if (matchesPrivilege("44", ConfigResources.getCanDownload(activity), ConfigResources.getCanDownload(activity))) {
            viewHolder.authIcon.setImageResource(R.drawable.icon_user_read_only_clicked);
        } else if (matchesPrivilege("f2", ConfigResources.getCanEditNotShare(activity), ConfigResources.getUploadOnly(activity))) {
            viewHolder.authIcon.setImageResource(R.drawable.icon_share_upload_only_clicked);
        } else if (matchesPrivilege("f4", ConfigResources.getCanEditNotShare(activity), ConfigResources.getReadOnly(activity))) {
            viewHolder.authIcon.setImageResource(R.drawable.icon_share_private_edit_clicked);
        } else {
            // A row that matches no combination leaves authIcon and managerView as they were.
            return;
        }
        viewHolder.managerView.setVisibility(View.GONE);

    }

    @Override
    public ShareMemberViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_share_members, viewGroup, false);
        return new ShareMemberViewHolder(view);
    }

    class ShareMemberViewHolder extends RecyclerView.ViewHolder{
        ImageView avatar;
        TextView nameView;
        TextView managerView;
        ImageView authIcon;
        ImageView deleteIcon;
        ShareMemberViewHolder(View view){
            super(view);
            avatar = view.findViewById(R.id.iv_share_members);
            nameView = view.findViewById(R.id.tv_share_member_name);
            managerView = view.findViewById(R.id.tv_share_member_manager);
            authIcon = view.findViewById(R.id.iv_share_member_auth);
            deleteIcon = view.findViewById(R.id.iv_share_member_delete);

            // Handlers are set once per holder and read the position at click time, which is
            // RecyclerView.NO_POSITION if the holder is no longer bound.
            view.setOnClickListener((view1)-> onItemClick(view1));
            deleteIcon.setOnClickListener((view1)-> onDeleteClick(view1));
        }


        private void onItemClick(View view){
            listener.onMemberClick(getAdapterPosition());
        }

        private void onDeleteClick(View view){
            listener.onMemberDelete(getAdapterPosition());
        }


    }


    /**
     * Both callbacks receive the value of getAdapterPosition() at the moment of the click.
     */
    public interface ShareMemberListener {
        void onMemberClick(int position);


        void onMemberDelete(int position);
    }
}
