/*
 * Request callback that keeps the list of error records sent with the request. Only when the
 * response's b field is null and its JSON a field has "success" set to true does it pass each
 * record's file name, in list order, to b_2.b.
 */
package com.facebook.internal.a.b;

import com.facebook.GraphRequest;
import com.facebook.m;

import java.util.ArrayList;

import org.json.JSONException;

public final class b_2$2 implements GraphRequest.b_2 {
    final ArrayList val$a;

    public b_2$2(ArrayList arrayList) {
        this.val$a = arrayList;
    }

    @Override
    public final void a(m response) {
        try {
            // A response whose JSON lacks a boolean "success" throws JSONException, which is
            // caught, so nothing is passed on.
            if (response.b == null && response.a.getBoolean("success")) {
                for (int i = 0; this.val$a.size() > i; i++) {
                    com.facebook.internal.a.b_2.b(((a_2) this.val$a.get(i)).a);
                }
            }
        } catch (JSONException e) {
        }
    }
}
