package listeners

import android.content.Intent
import android.view.View
import androidx.core.view.GravityCompat
import com.daltero.image.converter.jpeg.convert.photo.png.R
import com.daltero.image.converter.jpeg.convert.photo.png.activity.MainActivity
import com.daltero.image.converter.jpeg.convert.photo.png.activity.ProcessingActivity
import com.daltero.image.converter.jpeg.convert.photo.png.activity.RateUsDialog
import com.daltero.image.converter.jpeg.convert.photo.png.activity.SavedFolderActivity
import premium.PremiumManager

/**
 * Taps on the home screen. 0..6 open the converter for JPG, PDF, PNG, GIF, BMP, JPEG, WEBP; 7, 8
 * and 14 share the app; 9 opens the drawer; 10 and 16 close it; 11 and 15 open the saved files;
 * 12, 13 and 18 show the premium offer; 17 asks for a rating.
 */
class MainClickListener(val activity: MainActivity, val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (index) {
            in 0..6 -> activity.launchWithAd(ProcessingActivity::class.java, FORMATS[index])
            9 -> activity.binding!!.drawerLayout.openDrawer(GravityCompat.START)
            10, 16 -> activity.closeDrawer()
            11, 15 -> activity.launchWithAd(SavedFolderActivity::class.java, "")
            12, 13, 18 -> PremiumManager.getInstance().showPremiumOffering(activity)
            17 -> RateUsDialog(activity).show(activity.supportFragmentManager, "")
            else -> {
                val intentShare = Intent(Intent.ACTION_SEND).setType("text/plain")
                intentShare.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_link))
                activity.startActivity(Intent.createChooser(intentShare, activity.getString(R.string.share)))
            }
        }
    }

    companion object {
        val FORMATS = arrayOf("JPG", "PDF", "PNG", "GIF", "BMP", "JPEG", "WEBP")
    }
}
