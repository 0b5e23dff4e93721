package com.welvelix.common.runtimepermissionguide.model;

import android.Manifest;

import com.welvelix.common.permissionguide.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A family of dangerous permissions that Android grants and shows as one, with the name the
 * guide shows for it.
 */
public class PermissionGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String id;
    public final String[] permissions;
    public final int nameResId;

    public PermissionGroup(String id, String[] permissions, int nameResId) {
        this.id = id;
        this.permissions = permissions;
        this.nameResId = nameResId;
    }

    public static List<PermissionGroup> getAllGroups() {
        List<PermissionGroup> groups = new ArrayList<>();
        groups.add(new PermissionGroup("storage", new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, R.string.permission_group_storage));
        groups.add(new PermissionGroup("phone", new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG}, R.string.permission_group_phone));
        groups.add(new PermissionGroup("contacts", new String[]{
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS}, R.string.permission_group_contacts));
        groups.add(new PermissionGroup("camera", new String[]{
                Manifest.permission.CAMERA}, R.string.permission_group_camera));
        groups.add(new PermissionGroup("location", new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, R.string.permission_group_location));
        groups.add(new PermissionGroup("microphone", new String[]{
                Manifest.permission.RECORD_AUDIO}, R.string.permission_group_microphone));
        groups.add(new PermissionGroup("sms", new String[]{
                Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_SMS}, R.string.permission_group_sms));
        groups.add(new PermissionGroup("calendar", new String[]{
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR}, R.string.permission_group_calendar));
        return groups;
    }
}
