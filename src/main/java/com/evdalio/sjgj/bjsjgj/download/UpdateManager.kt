/*
 * Shows an update prompt built from a version response, downloads the APK in the background when
 * the user confirms, and hands the file to the system installer. `showNoticeDialog` must run
 * first, because it stores the response whose URL the download task reads. The task then shows a
 * progress dialog and streams the file to disk while publishing percentages. When it finishes, it
 * calls `installApk`. That method launches the installer only if `hasSameSigner` finds the
 * archive's signatures equal to the installed app's; otherwise it deletes the file.
 */
package com.evdalio.sjgj.bjsjgj.download

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.tellevel.androidutilktx.ext.fromN
import com.tellevel.androidutilktx.ext.logd
import com.evdalio.sjgj.bjsjgj.model.bean.VersionResponseEntity
import com.evdalio.sjgj.bjsjgj.sweetAlert.SweetAlertDialog
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

class UpdateManager(act: FragmentActivity) {

    /**
     * The lazy delegate just returns the activity passed in, so dialogs and `startActivity` run
     * against that activity.
     */
    private val mAct: Context by lazy { act }

    private var progress: Int = 0
    var sweetDialog: SweetAlertDialog? = null
    private var updateBean: VersionResponseEntity? = null
    /**
     * The download loop checks this after each chunk and stops writing once it is true.
     */
    private var cancelUpdate = false

    fun showNoticeDialog(bean: VersionResponseEntity) {
        updateBean = bean
        sweetDialog = SweetAlertDialog(mAct, 3)
        with(sweetDialog!!) {
            setTitleText(updateBean!!.updatetitle)
            contentText = updateBean!!.updatemsg
            confirmText = "立即更新"
            setConfirmClickListener {
                // The task is started before the prompt is dismissed; its own progress dialog
                // appears from `onPreExecute`.
                DownLoadApkAsync().execute()
                sweetDialog!!.dismiss()
            }

            // The cancel label is set only when `updatetype` is not 1, so a type-1 response gets a
            // dialog with no cancel text.
            if (updateBean!!.updatetype != 1) {
                cancelText = "稍后更新"
            }
            show()
        }
    }

    companion object {
        /**
         * Subdirectory name used both under the app's external files directory and under the
         * internal fallback path.
         */
        const val SJGJAPK = "sjgjApk"
    }

    inner
    /**
     * Declared inner so it can read `mAct`, `updateBean` and `cancelUpdate` from the enclosing
     * manager.
     */
    class DownLoadApkAsync : AsyncTask<Any, Int, File?>() {

        /**
         * Stays null if an exception occurs before the target file is created, and then
         * `onPostExecute` skips installation.
         */
        private var apkFile: File? = null
        private var mDownloadDialog: SweetAlertDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()

            mDownloadDialog = SweetAlertDialog(mAct, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText("loading")

            mDownloadDialog!!.show()
        }

        override fun onProgressUpdate(vararg values: Int?) {
            var progressBar = mDownloadDialog?.progressBar
            // `values[0]` is the percentage published from `doInBackground`; this callback runs on
            // the main thread.
            progressBar?.setProgress(values[0]!!)
        }


        override fun doInBackground(vararg params: Any?): File? {
            try {
                var storeDirectory: String
                // Uses the app-specific external directory when storage is mounted, otherwise
                // `filesDir/sjgjApk`.
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    storeDirectory = mAct.getExternalFilesDir(SJGJAPK).absolutePath
                } else {
                    storeDirectory = mAct.filesDir.absolutePath + File.separator + SJGJAPK
                }
                var urlConn = URL(updateBean!!.updateurl).openConnection() as HttpURLConnection
                urlConn.connect()
                var length = urlConn.contentLength
                var input = urlConn.inputStream
                var file = File(storeDirectory)
                if (!file.exists()) {
                    file.mkdir()
                }
                // The timestamp gives each download its own file name instead of overwriting an
                // earlier one.
                apkFile = File(storeDirectory, "sjgj" + System.currentTimeMillis() + ".apk")
                var fos = FileOutputStream(apkFile!!)
                var count = 0
                var bytes = ByteArray(1024)
                var numread: Int
                var tempProgress: Int
                logd("publishProgress>>>>>length>>>>>>$length")
                do {
                    numread = input.read(bytes)
                    // end of stream reached
                    if (numread < 0) break
                    count += numread
                    // Multiplying by `100L` promotes the math to Long so `count*100` cannot
                    // overflow Int on large files; for example, 51200 read of 1024000 gives
                    // 5120000/1024000 = 5.
                    tempProgress = (count * 100L / length).toInt()
                    logd("publishProgress>>count>>>$count")
                    logd("publishProgress>>>progress>>$tempProgress")
                    publishProgress(tempProgress)
                    fos.write(bytes, 0, numread)
                } while (!cancelUpdate)
                fos.close()
                input.close()

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return apkFile
        }

        override fun onPostExecute(result: File?) {
            super.onPostExecute(result)
            mDownloadDialog!!.dismiss()
            if (result != null)
                installApk(result)
        }
    }

    private fun installApk(apkFile: File) {
        if (!apkFile.exists()) {
            return
        }
        // A file whose signer differs from the installed app is deleted and never offered for
        // installation.
        if (!hasSameSigner(apkFile)) {
            apkFile.delete()
            return
        }
        var intent = Intent(Intent.ACTION_VIEW)
        // When `fromN()` is true the file is exposed through a FileProvider content URI with a
        // read grant; the authority string must match a provider declared in the manifest or
        // `getUriForFile` throws.
        if (fromN()) {
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            var data = FileProvider.getUriForFile(
                mAct,
                "com.evdalio.sjgj.bjsjgj.fileProvider",
                apkFile
            )
            intent.setDataAndType(data, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        mAct.startActivity(intent)
    }

    /**
     * `GET_SIGNATURES` and `signatures` are deprecated APIs, hence the suppression.
     */
    @Suppress("DEPRECATION")
    private fun hasSameSigner(apkFile: File): Boolean {
        return try {
            val pm = mAct.packageManager
            val archive = pm.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.GET_SIGNATURES)
                ?: return false
            val installed = pm.getPackageInfo(mAct.packageName, PackageManager.GET_SIGNATURES)
            val archiveSigs = archive.signatures ?: return false
            val installedSigs = installed.signatures ?: return false
            // An empty archive signature array fails the check; comparing sets ignores order and
            // duplicates.
            archiveSigs.isNotEmpty() && archiveSigs.toSet() == installedSigs.toSet()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
