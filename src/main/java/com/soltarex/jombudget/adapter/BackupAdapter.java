/*
 * Lists BackupFile entries as rows showing type, date and time text, inflated from backup_content
 * with one view type. A row tap is passed on as onItemClick with the adapter position.
 */
package com.soltarex.jombudget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltarex.jombudget.R;
import com.soltarex.jombudget.p.OnItemClickListener;
import com.soltarex.jombudget.model.BackupFile;

import java.util.List;

public class BackupAdapter extends RecyclerView.Adapter {
    /**
     * Starts null, and until setOnBackupClickListener is called the null check in onClick makes
     * row taps do nothing.
     */
    private OnItemClickListener listener = null;
    private List<BackupFile> backups;

    public class BackupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView iconView;
        public TextView typeView;
        public TextView dateView;
        public TextView timeView;

        public BackupViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.iconView = (ImageView) itemView.findViewById(R.id.backup_photo);
            this.typeView = (TextView) itemView.findViewById(R.id.backup_type);
            this.dateView = (TextView) itemView.findViewById(R.id.backup_date);
            this.timeView = (TextView) itemView.findViewById(R.id.backup_time);
        }

        @Override
        public void onClick(View v) {
            if (BackupAdapter.this.listener != null) {
                BackupAdapter.this.listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBackupHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBackup((BackupViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows, since there is no placeholder.
        return this.backups.size();
    }

    public BackupViewHolder createBackupHolder(ViewGroup parent, int viewType) {
        return new BackupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.backup_content, parent, false));
    }

    /**
     * Only the three text views are set; iconView keeps the image given by the layout.
     */
    public void bindBackup(BackupViewHolder holder, int position) {
        BackupFile backupFile = this.backups.get(position);
        holder.typeView.setText(backupFile.getType());
        holder.dateView.setText(backupFile.getDate());
        holder.timeView.setText(backupFile.getTime());
    }

    /**
     * The list is held by reference, so later changes show after the adapter is notified.
     */
    public BackupAdapter(List<BackupFile> backups) {
        this.backups = backups;
    }

    public void setOnBackupClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
