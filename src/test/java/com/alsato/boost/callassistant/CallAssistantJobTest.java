package com.alsato.boost.callassistant;

import static com.alsato.boost.prime.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.callassistant.business.CallAssistantManager;
import com.alsato.boost.callassistant.model.BlockHistoryItem;
import com.alsato.boost.callassistant.model.ContactInfo;
import com.alsato.boost.callassistant.service.CallAssistantService;
import com.alsato.boost.callassistant.ui.activity.ContactCallBlockerAlertTipsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/**
 * The call assistant job: an incoming call from a blacklisted number is rejected, written to the
 * block history and reported; a call from any other number is let through.
 */
@RunWith(RobolectricTestRunner.class)
public class CallAssistantJobTest {

    @Test
    public void rejectsBlacklistedNumberAndRecordsIt() {
        Application app = ApplicationProvider.getApplicationContext();
        CallAssistantManager manager = CallAssistantManager.getInstance(app);
        manager.addToBlacklist(Collections.singleton(new ContactInfo("Spam", "5550100", null)));

        checkIncomingCall(app, "5550199");
        checkIncomingCall(app, "5550100");
        waitFor(() -> manager.getCallHistory().size() == 1);

        List<BlockHistoryItem> history = manager.getCallHistory();
        assertEquals("5550100", history.get(0).phoneNumber);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertNotNull(alert);
        assertEquals(ContactCallBlockerAlertTipsActivity.class.getName(), alert.getComponent().getClassName());
    }

    private static void checkIncomingCall(Application app, String number) {
        Intent intent = new Intent(app, CallAssistantService.class)
                .setAction("check_incoming_call").putExtra("number", number);
        Robolectric.buildService(CallAssistantService.class, intent).create().startCommand(0, 1);
    }
}
