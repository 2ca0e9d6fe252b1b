/*
 * Binds a list of Permissions model items to RecyclerView rows. Each row shows the permission name
 * and a status label that reads allowed on green or denied on red.
 */
package rush.gaugeart.Utils;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rush.gaugeart.Model.Permissions;
import rush.gaugeart.R;

public class PermissionsAdapter extends RecyclerView.Adapter<PermissionsAdapter.ViewHolder> {
    /**
     * Static, so every adapter instance shares the list passed to the most recent constructor
     * call.
     */
    private static ArrayList<Permissions> list;
    public PermissionsAdapter(ArrayList<Permissions> mlist) {
        this.list = mlist;
    }
    @NonNull
    @Override
    public PermissionsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View valuesView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.permissions_content_view, parent, false);
        return new ViewHolder(valuesView);
    }
    @Override
    public void onBindViewHolder(@NonNull PermissionsAdapter.ViewHolder holder, int position) {
        Permissions permissions = list.get(position);
        holder.permissionNameTextView.setText(permissions.getPermissionName());
        // Both branches set the text and the colour, because a recycled row would otherwise keep
        // the previous item's status.
        if(permissions.getAllowedStatus()) {
            holder.permissionStatusTextView.setText(R.string.allowed);
            holder.permissionStatusTextView.setBackgroundColor(Color.GREEN);
        } else {
            holder.permissionStatusTextView.setText(R.string.denied);
            holder.permissionStatusTextView.setBackgroundColor(Color.RED);
        }
    }
    @Override
    public int getItemCount() {
        return list.size();
    }
    /**
     * Looks up the two text views once per row, so binding only sets their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView permissionNameTextView;
        TextView permissionStatusTextView;
        public ViewHolder(View view) {
            super(view);
            permissionNameTextView = view.findViewById(R.id.permissionText);
            permissionStatusTextView = view.findViewById(R.id.permissionStatus);
        }
    }
}
