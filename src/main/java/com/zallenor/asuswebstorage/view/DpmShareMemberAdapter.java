/*
 * Binds a list of DPMUser entries to rows that show each user's userId. The fragment replaces the
 * list through setMembers and must call notifyDataSetChanged itself; the row text follows whatever
 * userId holds at bind time, which DpmShareMemberFragment overwrites with nicknames.
 */
package com.zallenor.asuswebstorage.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.asus.userprivatestorage.R;

import java.util.List;

import net.obmevia.aws.api.entity.DPMUser;

public class DpmShareMemberAdapter extends RecyclerView.Adapter<DpmShareMemberAdapter.MemberViewHolder> {
    private List<DPMUser> members;

    public DpmShareMemberAdapter(List<DPMUser> members) {
        this.members = members;
    }

    /**
     * A null list counts as zero rows, so the adapter can be created before members are known.
     */
    @Override
    public int getItemCount() {
        if (members == null) {
            return 0;
        }

        if (members.size()  == 0) {
            return 0;
        }

        return members.size();
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        // Reads the list as it stands when the row is bound, so edits to userId show on the next
        // redraw.
        DPMUser member = members.get(position);
        holder.nameText.setText(member.userId);
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dpm_share_members, parent, false);

        return new MemberViewHolder(itemView);
    }

    /**
     * Only swaps the reference; no redraw happens until the caller notifies.
     */
    public void setMembers(List<DPMUser> members) {
        this.members = members;
    }

    static class MemberViewHolder extends RecyclerView.ViewHolder {

        TextView   nameText;

        MemberViewHolder(View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.tv_dpm_share_member_name);
        }
    }
}
