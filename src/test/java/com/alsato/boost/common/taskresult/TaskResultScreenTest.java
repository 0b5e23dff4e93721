package com.alsato.boost.common.taskresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.alsato.boost.common.taskresult.model.ResultCardItem;
import com.alsato.boost.common.taskresult.view.TaskResultDetailCardView;
import com.alsato.boost.common.taskresult.view.TaskResultView;
import com.alsato.boost.phoneboost.ui.activity.CleanMemoryActivity;
import com.alsato.boost.prime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The shared result screen as memory boost opens it when it finishes: the result text, the cards
 * in priority order, and a card's button opening its feature.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskResultScreenTest {

    @Test
    public void finishedFeatureShowsResultAndCardsThatOpenTheirFeatures() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), CleanMemoryActivity.class)
                .putExtra("no_need_to_clean_memory", true);
        ActivityController<CleanMemoryActivity> controller =
                Robolectric.buildActivity(CleanMemoryActivity.class, intent).setup();
        CleanMemoryActivity activity = controller.get();
        // Icon animation, the pause after it and the delayed commit of the result fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        TextView message = activity.findViewById(R.id.a16);
        assertNotNull("result screen shown", message);
        assertEquals(activity.getString(R.string.a0r), message.getText().toString());

        TaskResultView resultView = (TaskResultView) ((android.view.ViewGroup) activity.findViewById(R.id.mt)).getChildAt(0);
        String promotionTitle = activity.getString(R.string.boost_common_promotion_title);
        List<Integer> priorities = new ArrayList<>();
        TaskResultDetailCardView cpuCard = null;
        for (int i = 0; i < resultView.getChildCount(); i++) {
            View child = resultView.getChildAt(i);
            if (!(child instanceof TaskResultDetailCardView)) {
                continue;
            }
            ResultCardItem card = ((TaskResultDetailCardView) child).getData();
            if (!promotionTitle.equals(card.title)) {
                priorities.add(card.priority);
            }
            if (activity.getString(R.string.a3i).equals(card.title)) {
                cpuCard = (TaskResultDetailCardView) child;
            }
        }
        assertTrue("several cards", priorities.size() > 3);
        for (int i = 1; i < priorities.size(); i++) {
            assertTrue("sorted by priority: " + priorities, priorities.get(i - 1) <= priorities.get(i));
        }
        assertEquals("memory boost shows no memory card", -1,
                indexOfTitle(resultView, activity.getString(R.string.r3)));

        ShadowActivity shadowActivity = shadowOf(activity);
        while (shadowActivity.getNextStartedActivity() != null) {
            // Drops the rate or share screen the result screen may have opened.
        }
        assertNotNull("cpu cooler card", cpuCard);
        cpuCard.findViewById(R.id.cw).performClick();
        Intent started = shadowActivity.getNextStartedActivity();
        assertEquals("com.alsato.boost.cpucooler.ui.activity.CpuCoolerActivity", started.getComponent().getClassName());
    }

    private static int indexOfTitle(TaskResultView resultView, String title) {
        for (int i = 0; i < resultView.getChildCount(); i++) {
            View child = resultView.getChildAt(i);
            if (child instanceof TaskResultDetailCardView
                    && title.equals(((TaskResultDetailCardView) child).getData().title)) {
                return i;
            }
        }
        return -1;
    }
}
