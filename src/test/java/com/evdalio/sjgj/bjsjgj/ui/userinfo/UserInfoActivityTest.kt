/*
 * Covers UserInfoActivity for a logged-in user: the profile fields it shows, editing and saving
 * the nickname and birthday, and changing the avatar through the camera, the gallery and
 * ClipImageActivity. Edits stay on screen only until confirmBtn is pressed, after which the checks
 * read App.CURRENT_USER, the stored user and the server's copy. The avatar path runs from the
 * camera or gallery result to the crop activity and then to the upload. Each stage is driven by
 * handing the previous stage's intent back through receiveResult under the request code the
 * activity gave it. The last test rebuilds the screen between starting the camera and receiving
 * its photo.
 */
package com.evdalio.sjgj.bjsjgj.ui.userinfo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import com.evdalio.sjgj.bjsjgj.App
import com.evdalio.sjgj.bjsjgj.AppTest
import com.evdalio.sjgj.bjsjgj.Constants
import com.evdalio.sjgj.bjsjgj.R
import com.evdalio.sjgj.bjsjgj.model.bean.User
import com.evdalio.sjgj.bjsjgj.model.repository.MainRepository
import com.evdalio.sjgj.bjsjgj.ui.mine.ClipImageActivity
import com.tellevel.androidutilktx.ext.sharedpreferences.getSpValue
import com.evdalio.sjgj.bjsjgj.ui.views
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sjgj.server.SjgjServer
import sjgj.server.png
import java.io.File

class UserInfoActivityTest : AppTest() {


    private fun open(): UserInfoActivity {
        login()
        return Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun showsAndSavesTheNicknameAndTheBirthday() {
        val activity = open()
        assertEquals("13800000001", text(activity, R.id.tvAccount))
        assertEquals("学霸小明", text(activity, R.id.etUsername))
        assertEquals("2000-01-01", text(activity, R.id.tvBirthday))
        activity.findViewById<View>(R.id.ll_shippingaddress).performClick()
        assertEquals(Constants.shipping_address, shadowOf(activity).nextStartedActivity.getStringExtra("url"))

        // The spaces around the name are part of the check, because the stored nickname below must
        // come out trimmed.
        activity.findViewById<EditText>(R.id.etUsername).setText(" 小明同学 ")
        activity.findViewById<View>(R.id.ll_birthday).performClick()
        // The birthday picker is a dialog. Its three wheels are set in the order they appear among
        // the dialog's views, as year, month and day, which the label 2001-02-28 then confirms.
        val picker = views(ShadowDialog.getLatestDialog().window!!.decorView)
        val wheels = picker.filterIsInstance<NumberPicker>()
        wheels[0].value = 2001
        wheels[1].value = 2
        wheels[2].value = 28
        picker.filterIsInstance<TextView>().first { it.text == "确定" }.performClick()
        assertEquals("2001-02-28", text(activity, R.id.tvBirthday))
        // Not saved yet: the app's user is as it was
        assertEquals("2000-01-01", App.CURRENT_USER!!.birthday)
        activity.findViewById<View>(R.id.confirmBtn).performClick()
        waitFor { activity.isFinishing }

        val stored = app.getSpValue<User?>("user", null)!!
        assertEquals("小明同学" to "2001-02-28", stored.nickname to stored.birthday)
        // The server's profile is read back with its own repository call, which shows the save
        // reached the server and not only local storage.
        val server = runBlocking { MainRepository().getUserInfo() }.data
        assertEquals("小明同学" to "2001-02-28", server.nickname to server.birthday)
    }

    @Test
    fun changesTheAvatarFromTheCameraOrTheGallery() {
        val activity = open()
        // A 64 by 48 image whose bytes are compared after each hand-off, showing that the same
        // content reaches the crop.
        val image = png(64, 48) { x, y -> x * 3 + y }
        fun popup(button: Int) {
            activity.findViewById<View>(R.id.ll_header).performClick()
            shadowOf(app).latestPopupWindow.contentView.findViewById<View>(button).performClick()
        }
        // The camera, allowed already, writes its photo where it is told; the photo goes to the crop
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        popup(R.id.btn_camera)
        val camera = shadowOf(activity).nextStartedActivityForResult
        // Action and request code are checked as one pair; the request code is what routes the
        // result back into onActivityResult.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE to UserInfoActivity.REQUEST_CAPTURE, camera.intent.action to camera.requestCode)
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Only the directory part of the URI is checked, because the activity picks the file name
        // under avatar/; the next line reuses that name.
        assertEquals("content://com.evdalio.sjgj.bjsjgj.fileProvider/avatar/", output.toString().substringBeforeLast('/') + "/")
        // Writing the image to getExternalFilesDir("avatar") under the URI's last segment places
        // it where the crop then reads it from.
        File(app.getExternalFilesDir("avatar"), output.lastPathSegment!!).writeBytes(image)
        // A null data intent is what a camera that wrote to EXTRA_OUTPUT returns, so the activity
        // has to find the photo from the URI it chose itself.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        var crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ClipImageActivity::class.java.name, crop.intent.component?.className)
        // The crop is given a file path and not the content URI, so the bytes are read straight
        // from that path.
        assertTrue(File(crop.intent.data!!.path!!).readBytes().contentEquals(image))

        // The gallery asks for reading first; the picked image goes to the crop
        popup(R.id.btn_photo)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        // The permission result is delivered by calling the callback directly with the request's
        // own code; the gallery is expected to start only after that.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val gallery = shadowOf(activity).nextStartedActivityForResult
        assertEquals(UserInfoActivity.REQUEST_PICK, gallery.requestCode)
        val picked = File(app.filesDir, "picked.png").apply { writeBytes(image) }
        // The picked file's URI is passed on unchanged as the crop's data, as the next checks
        // show.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Uri.fromFile(picked), crop.intent.data)
        assertEquals(UserInfoActivity.REQUEST_CROP_PHOTO, crop.requestCode)

        // Crop, upload: the new avatar is the user's and shows
        val head = activity.findViewById<ImageView>(R.id.imgHead)
        // The old avatar loads first. Waiting for a drawable that is not R.mipmap.user, and
        // keeping it as before, lets the later wait tell the uploaded avatar apart from this one.
        waitFor { shadowOf(head.drawable).createdFromResId != R.mipmap.user }
        val before = head.drawable
        val clip = Robolectric.buildActivity(ClipImageActivity::class.java, crop.intent).setup().get()
        clip.findViewById<View>(R.id.bt_ok).performClick()
        assertTrue(clip.isFinishing)
        val cropped = shadowOf(clip).resultIntent
        // The crop's own result code and intent are handed back under the crop request, the way
        // the system would deliver them.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(clip).resultCode, cropped)
        waitFor { head.drawable !== before && shadowOf(head.drawable).createdFromResId != R.mipmap.user }
        // Exactly one file reaches the server store, named 1-1.jpg, and its bytes equal those of
        // the cropped file.
        assertEquals(listOf("1-1.jpg"), SjgjServer.store.files.keys.toList())
        assertTrue(SjgjServer.store.files["1-1.jpg"]!!.contentEquals(File(cropped.data!!.path!!).readBytes()))
        // It is the user's once the profile is saved
        assertFalse(App.CURRENT_USER!!.avatarurl.contains("storage"))
        activity.findViewById<View>(R.id.confirmBtn).performClick()
        waitFor { activity.isFinishing }
        assertTrue(App.CURRENT_USER!!.avatarurl.endsWith("1-1.jpg"))
    }

    @Test
    fun aPhotoTakenWhileTheScreenWasRebuiltGoesToTheCrop() {
        login()
        val screen = Robolectric.buildActivity(UserInfoActivity::class.java).setup()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        screen.get().findViewById<View>(R.id.ll_header).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.btn_camera).performClick()
        val camera = shadowOf(screen.get()).nextStartedActivityForResult
        // recreate replaces the activity, and the result is delivered to the new instance. That
        // result reaches the crop only if the output location chosen before the rebuild is still
        // known afterwards.
        screen.recreate()
        shadowOf(screen.get()).receiveResult(camera.intent, Activity.RESULT_OK, null)
        val crop = shadowOf(screen.get()).nextStartedActivityForResult
        assertEquals(ClipImageActivity::class.java.name, crop.intent.component?.className)
    }
}
