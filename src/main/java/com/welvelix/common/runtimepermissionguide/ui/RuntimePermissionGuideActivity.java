/*
 * Shows an animated hint that the request activity opens over the app's settings page, explaining
 * which permissions to turn on. The hint is built from a list of PermissionGroup passed as a
 * serializable extra. The activity finishes at once when that list is missing or empty, and on the
 * first touch anywhere. The guide view's animation starts in onCreate and is stopped in onDestroy.
 */
package com.welvelix.common.runtimepermissionguide.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.TextView;

import com.welvelix.common.ThinkLog;
import com.welvelix.common.activity.BaseActivity;
import com.welvelix.common.permissionguide.R;
import com.welvelix.common.runtimepermissionguide.model.PermissionGroup;
import com.welvelix.common.runtimepermissionguide.ui.view.RuntimePermissionGuideView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RuntimePermissionGuideActivity extends BaseActivity {

    private static final ThinkLog logger = ThinkLog.getLogger(RuntimePermissionGuideActivity.class);

    RuntimePermissionGuideView guideView;
    private List<PermissionGroup> permissionGroups;

    public static void start(Context context, List<PermissionGroup> permissionGroups) {
        final Intent intent = new Intent(context, RuntimePermissionGuideActivity.class);
        // The list must be Serializable at runtime, such as an ArrayList, for both the cast and
        // the extra to work.
        intent.putExtra("permission_groups", (Serializable) permissionGroups);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
            context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_runtime_permission_guide);

        //noinspection unchecked
        permissionGroups = (List<PermissionGroup>) getIntent().getSerializableExtra("permission_groups");
        if (permissionGroups == null || permissionGroups.isEmpty()) {
            logger.debug("Permission Group is Empty!! Do Not show Guide");
            finish();
            return;
        }

        guideView = findViewById(R.id.v_guide_view);
        final StringBuilder r = new StringBuilder();
        // The set removes repeated group names, so two groups that share a name show it only once.
        Set<String> s = new HashSet<>();
        for (int i = 0; i < permissionGroups.size(); i++) {
            s.add(getString(permissionGroups.get(i).nameResId));
        }
        List<String> perm = new ArrayList<>(s);
        // The first name in the set's iteration order fills both the title and the desc text, and
        // each other name appends one more desc sentence to the title text; if the set yields A
        // then B, one view gets title(A) plus desc(B) and the other gets desc(A).
        String descPerm = perm.get(0);
        String desc = getString(R.string.desc_runtime_permission, descPerm);
        String descTitle = getString(R.string.desc_title_runtime_permission, descPerm);
        r.append(descTitle);
        if (perm.size() != 1) {
            for (int i = 1; i < perm.size(); i++) {
                String permItem = perm.get(i);
                String item2 = getString(R.string.desc_runtime_permission, permItem);
                r.append(item2);
            }
        }
        Pair<String, String> p = new Pair<>(r.toString(), desc);
        TextView descView = guideView.findViewById(R.id.tv_desc);
        TextView permissionView = guideView.findViewById(R.id.tv_permission);
        // The combined title text goes to tv_desc and the single description goes to
        // tv_permission.
        descView.setText(p.first);
        permissionView.setText(p.second);
        guideView.start();
    }

    @Override
    public void onDestroy() {
        // The guide view is not set when the activity finished early without groups
        if (guideView != null) {
            guideView.running = false;
            guideView.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch-down closes the guide, uncovering the screen underneath.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
        }

        return super.dispatchTouchEvent(ev);
    }
}
