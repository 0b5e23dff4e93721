package com.welvelix.common.ui.thinklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToggleThinkItemTest {

    @Test
    public void aClickAsksTheListenerUnderAnyOfItsNamesBeforeSwitching() {
        ToggleThinkItem item = new ToggleThinkItem(RuntimeEnvironment.getApplication(), 7, "Lock", false);
        List<String> calls = new ArrayList<>();
        final boolean[] allow = {false};
        item.setToggleButtonClickListener(new ToggleThinkItem.OnToggleButtonClickListener() {
            @Override
            public boolean shouldToggle(int id, boolean isOn) {
                calls.add("ask " + id + " " + isOn);
                return allow[0];
            }

            @Override
            public void onToggled(int id, boolean isOn) {
                calls.add("switched " + id + " " + isOn);
            }
        });

        item.performClick();
        assertFalse(item.getToggleButtonStatus());
        allow[0] = true;
        item.performClick();
        assertTrue(item.getToggleButtonStatus());
        assertEquals(List.of("ask 7 false", "ask 7 false", "switched 7 true"), calls);
    }
}
