/*
 * Robolectric tests drive the profile screens through AppHost and the ProfileJobsTest helpers and
 * check the rules behind saving and name choosing. Two tests log in as a child with their own
 * phone number, open the edit screen and watch when its save button turns on, one reaching the
 * screen from the parent centre instead. A pure test feeds generated dates to
 * DeviceUtil.getAgeDesc, and the last opens the name picker and reads its list.
 */
package bell.ai.cloud.english;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import bell.ai.cloud.english.ui.activity.SelectNameActivity;
import bell.ai.cloud.english.utils.DeviceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules the profile jobs rest on — the fields 保存 needs, the age shown from the
 * birthday, the English names grouped under their letters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BackendApp.class)
public class ProfileRulesTest {

    @Test
    public void newProfileNeedsNameAndBirthdayBeforeAnythingIsSent() throws IOException {
        AppHost.setOnline(true);
        Activity edit = AppHost.logInAsChild("13800010501");
        ProfileJobsTest.allowPermissions(edit);
        Button save = edit.findViewById(R.id.activity_edit_btn_save);

        // A new profile's button reads 完成, and it stays disabled until both required fields are
        // filled.
        assertEquals("完成", save.getText().toString());
        assertFalse(save.isEnabled()); // boy is preset; no name, no birthday
        ProfileJobsTest.chooseName(edit, "Leo");
        assertFalse(save.isEnabled()); // no birthday
        assertEquals(120102, ProfileJobsTest.profileAnswer().get("code").getAsInt()); // nothing was sent
        ProfileJobsTest.pickBirthday(edit, 4);
        // Only once a birthday is picked as well does the button enable.
        assertTrue(save.isEnabled());
    }

    @Test
    public void editedProfileNeedsAChange() throws IOException {
        String phone = "13800010502";
        AppHost.setOnline(true);
        // The stored child is a girl, which is why the female tap at the end counts as no change.
        AppHost.createChild(phone); // Amy, girl
        Activity parent = ProfileJobsTest.tapParent(AppHost.logInAsChild(phone)).get();
        parent.findViewById(R.id.activity_parent_center_userInfoContainer).performClick();
        ProfileJobsTest.allowPermissions(parent);
        // Tapping the user info container opens the edit screen as the next activity.
        Activity edit = AppHost.next(parent);
        Button save = edit.findViewById(R.id.activity_edit_btn_save);

        assertFalse(save.isEnabled());
        edit.findViewById(R.id.activity_edit_gender_maleContainer).performClick();
        // Tapping male gives a value that differs from the stored one, so saving is allowed.
        assertTrue(save.isEnabled());
        edit.findViewById(R.id.activity_edit_gender_femaleContainer).performClick();
        assertFalse(save.isEnabled()); // back to the stored values
    }

    @Test
    public void ageCountsWholeYearsFromTheBirthday() {
        // Exactly seven years ago today counts as 7, and one day earlier still counts as 7.
        assertEquals("7岁", DeviceUtil.getAgeDesc(daysFromToday(-7, 0)));
        assertEquals("7岁", DeviceUtil.getAgeDesc(daysFromToday(-7, -1)));
        assertEquals("6岁", DeviceUtil.getAgeDesc(daysFromToday(-7, 1))); // birthday tomorrow
        // A date one year ahead gives 0, not a negative age.
        assertEquals("0岁", DeviceUtil.getAgeDesc(daysFromToday(1, 0)));
        assertEquals("", DeviceUtil.getAgeDesc(""));
        // Text not in yyyy-MM-dd form, like an empty string, gives an empty description.
        assertEquals("", DeviceUtil.getAgeDesc("01/05/2018"));
    }

    @Test
    public void namesStandUnderTheirLettersAndRandomPicksOnlyNames() {
        AppHost.setOnline(true);
        Activity edit = AppHost.logInAsChild("13800010503");
        ProfileJobsTest.allowPermissions(edit);
        edit.findViewById(R.id.activity_edit_gender_femaleContainer).performClick();
        edit.findViewById(R.id.activity_edit_nameContainer).performClick();
        Activity select = AppHost.next(edit);
        assertSame(SelectNameActivity.class, select.getClass());
        RecyclerView list = select.findViewById(R.id.activity_select_name_recyclerView);
        // The list is filled asynchronously, so the test waits for items before reading it.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() > 0);

        List<String> names = Arrays.asList("Amy", "Anna", "Bella", "Lily", "Sophie");
        // Each letter header comes right before its names, and only the five female names are
        // listed.
        assertEquals(Arrays.asList("A", "Amy", "Anna", "B", "Bella", "L", "Lily", "S", "Sophie"), ProfileJobsTest.listTexts(list));
        TextView chosen = select.findViewById(R.id.activity_select_name_tv_selectName);
        // Twenty refreshes each must land on a name, never on a letter header.
        for (int i = 0; i < 20; i++) {
            select.findViewById(R.id.activity_select_name_refreshContainer).performClick();
            assertTrue(chosen.getText().toString(), names.contains(chosen.getText().toString()));
        }
    }

    /**
     * Years are added before days, so daysFromToday(-7, 1) is the day after the date seven years
     * back. Its yyyy-MM-dd output is the format getAgeDesc reads.
     */
    private static String daysFromToday(int years, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, years);
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
    }
}
