/*
 * Checks the personal data screen against the member record that the main screen stores, then the
 * name editor it opens. A blank name raises an alert. A new name with the 女士 choice is saved and
 * shown after the data screen resumes. That name comes back into the local member table once the
 * table is emptied and the main screen restarts.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.taltanix.daijia.consumer.uyclient.AppTestCase;
import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.db.MemberEntityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ThePersonalDataActivityTest extends AppTestCase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStoredMemberAndSavesANewNameOnTheServer() throws Exception {
        returningUser(PHONE, 1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The member table is opened with the main activity as its context. The wait below polls
        // it for member 1.
        MemberEntityManager members = new MemberEntityManager(main.get());
        waitFor(() -> members.findOne(1L) != null); // the personal centre stores memberInfo
        ActivityController<ThePersonalDataActivity> dataScreen = Robolectric.buildActivity(ThePersonalDataActivity.class).setup();
        ThePersonalDataActivity data = dataScreen.get();
        assertEquals("张伟 先生", text(data, R.id.data_name));
        assertEquals("紧急联系人：李娜 13911112222", text(data, R.id.data_emergency));

        data.findViewById(R.id.data_name_item).performClick();
        Intent next = shadowOf(data).getNextStartedActivity();
        assertEquals(YourRespectfulNameActivity.class.getName(), next.getComponent().getClassName());
        YourRespectfulNameActivity name = Robolectric.buildActivity(YourRespectfulNameActivity.class, next).setup().get();
        EditText field = name.findViewById(R.id.respectful_name);
        assertEquals("张伟", field.getText().toString());
        // A name of one space must still be refused with the alert.
        field.setText(" ");
        name.findViewById(R.id.save_respectful_name).performClick();
        assertEquals("请输入您的称谓", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        field.setText("李雷");
        // This choice makes the data screen show 女士 after the name.
        name.findViewById(R.id.personal_name_ms).performClick();
        name.findViewById(R.id.save_respectful_name).performClick();
        waitFor(name::isFinishing);
        assertEquals("称谓修改成功", ShadowToast.getTextOfLatestToast());
        // The data screen refreshes its name and gender when paused and resumed.
        dataScreen.pause().resume();
        assertEquals("李雷 女士", text(data, R.id.data_name));

        members.delete().execute(); // the server's memberInfo now gives the new name
        // Taking the main screen through stop and restart makes it fetch memberInfo again. The
        // wait ends once member 1 is back in the emptied table.
        main.pause().stop().restart().start().resume();
        waitFor(() -> members.findOne(1L) != null);
        assertEquals("李雷 女士", members.findOne(1L).memberName + " " + members.findOne(1L).memberGender);
    }
}
