/*
 * Home screen of the app, built on a navigation drawer. onCreate inflates the layout, finds every
 * required view, and packs them into a MainActivityBinding with a nested BannerViews. It then
 * wires each tappable view to a MainClickListener with its own index, registers the back callback
 * and drawer listener, and starts the icon animation. Opening another screen goes through
 * launchWithAd, which stores the target and source, then either starts it at once or requests the
 * media or storage permission; after a grant, openFromPermission replays the stored target.
 * onResume switches the premium-related views to match the current purchase state.
 */
package com.daltero.image.converter.jpeg.convert.photo.png.activity

import analytics.startup.AnalyticsInit
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import callbacks.HomeBackCallback
import callbacks.NavigationTarget
import ads.InterstitialAds
import com.zipoapps.ads.banner.PhShimmerBannerAdView
import common.BannerViews
import premium.PremiumManager
import databinding.MainActivityBinding
import permissions.PermissionHelper
import listeners.DrawerListener
import listeners.MainClickListener
import permissions.PermissionRequester
import pl.droidsonroids.gif.GifImageView
import preload.startup.AppPreloader
import viewutils.ViewFinder

class MainActivity : AppCompatActivity(), NavigationTarget {

    companion object {
        const val NO_FLAG = 0
    }

    /**
     * Null until onCreate assigns it. Every later access uses !!, so closeDrawer or onResume
     * called before onCreate throws.
     */
    var binding: MainActivityBinding? = null
    /**
     * Set by launchWithAd before the permission check, so openFromPermission can start the same
     * screen once the request is granted. It is not cleared after a launch.
     */
    var pendingActivity: Class<*>? = null
    /**
     * An empty value means no "from" extra is put on the launch intent.
     */
    var pendingSource = ""
    /**
     * The permission set is chosen once from the SDK level when the activity object is
     * constructed. Level 33 and above asks only for media images, 30 to 32 asks only to read
     * storage, and lower levels ask for write and read. For example, on level 31 the array is just
     * READ_EXTERNAL_STORAGE. The activity itself is passed to the helper twice.
     */
    val permissionHelper = PermissionHelper(
        this,
        when {
            Build.VERSION.SDK_INT >= 33 -> arrayOf("android.permission.READ_MEDIA_IMAGES")
            Build.VERSION.SDK_INT >= 30 -> arrayOf("android.permission.READ_EXTERNAL_STORAGE")
            else -> arrayOf(
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
            )
        },
        this
    )

    /**
     * Reached through NavigationTarget and does nothing while pendingActivity is null. It repeats
     * the granted branch of launchWithAd step for step, so a change to one launch path should be
     * made in both.
     */
    override fun openFromPermission() {
        pendingActivity?.let { target ->
            val intent = Intent(this, target)
            if (pendingSource.isNotEmpty()) intent.putExtra("from", pendingSource)
            // The interstitial is armed before startActivity, matching the order in launchWithAd.
            InterstitialAds.showOnNextScreen(this)
            startActivity(intent)
        }
    }

    /**
     * Registered with the back dispatcher at the end of view setup in onCreate.
     */
    val backCallback = HomeBackCallback(this)

    /**
     * Returns early unless the start-side drawer is open, so closeDrawers only runs on an open
     * drawer.
     */
    fun closeDrawer() {
        if (!binding!!.drawerLayout.isDrawerOpen(GravityCompat.START)) return
        binding!!.drawerLayout.closeDrawers()
    }

    /**
     * The target and source are stored before the permission check, so a request started here can
     * be resumed by openFromPermission. For example, with the permission already granted and
     * source "home", the intent carries from="home" and starts at once.
     */
    fun launchWithAd(target: Class<*>, source: String) {
        pendingActivity = target
        pendingSource = source
        val helper = permissionHelper
        // The requester is cast to PermissionRequester each time. If the helper holds some other
        // type, the cast throws ClassCastException.
        if ((helper.requester as PermissionRequester).isGranted()) {
            val intent = Intent(this, target)
            if (source.isNotEmpty()) intent.putExtra("from", source)
            InterstitialAds.showOnNextScreen(this)
            startActivity(intent)
        } else if (!isFinishing && !(helper.requester as PermissionRequester).isGranted()) {
            (helper.requester as PermissionRequester).request()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        // Inflated without a parent. The root must be a DrawerLayout, because it is cast to one
        // below.
        val view = layoutInflater.inflate(2131558430, null, false)

        // Required views are looked up in order; the first missing one aborts with its resource name
        fun missingView(parent: View, id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + parent.resources.getResourceName(id))

        // Drawer entries and the title are looked up from the root view.
        val premiumStatusItem = ViewFinder.find(2131362041, view) as ConstraintLayout?
            ?: missingView(view, 2131362041)
        val titleText = ViewFinder.find(2131362042, view) as TextView? ?: missingView(view, 2131362042)
        // The cast throws ClassCastException if the layout root is not a DrawerLayout.
        val drawerLayout = view as DrawerLayout
        val firstDrawerItem = ViewFinder.find(2131362187, view) as ConstraintLayout?
            ?: missingView(view, 2131362187)
        // Looked up only so that a missing view fails fast; the result is discarded.
        ViewFinder.find(2131362215, view) as ImageView? ?: missingView(view, 2131362215)
        // Container of the main content. The lookups that follow search inside it rather than the
        // root.
        val content = ViewFinder.find(2131362306, view) ?: missingView(view, 2131362306)

        ViewFinder.find(2131361940, content) as PhShimmerBannerAdView? ?: missingView(content, 2131361940)
        val firstOptionText = ViewFinder.find(2131361958, content) as TextView?
            ?: missingView(content, 2131361958)
        val secondOptionText = ViewFinder.find(2131362164, content) as TextView?
            ?: missingView(content, 2131362164)
        val thirdOptionText = ViewFinder.find(2131362259, content) as TextView?
            ?: missingView(content, 2131362259)
        val fourthOptionText = ViewFinder.find(2131362260, content) as TextView?
            ?: missingView(content, 2131362260)
        val firstIconButton = ViewFinder.find(2131362340, content) as ImageView?
            ?: missingView(content, 2131362340)
        ViewFinder.find(2131362382, content) as TextView? ?: missingView(content, 2131362382)
        val premiumLabel = ViewFinder.find(2131362383, content) as TextView?
            ?: missingView(content, 2131362383)
        val fifthOptionText = ViewFinder.find(2131362463, content) as TextView?
            ?: missingView(content, 2131362463)
        val sixthOptionText = ViewFinder.find(2131362474, content) as TextView?
            ?: missingView(content, 2131362474)
        val premiumGif = ViewFinder.find(2131362483, content) as GifImageView?
            ?: missingView(content, 2131362483)
        val secondIconButton = ViewFinder.find(2131362543, content) as ImageView?
            ?: missingView(content, 2131362543)
        val animatedIcon = ViewFinder.find(2131362544, content) as GifImageView?
            ?: missingView(content, 2131362544)
        ViewFinder.find(2131362553, content) as ScrollView? ?: missingView(content, 2131362553)
        ViewFinder.find(2131362658, content) as TextView? ?: missingView(content, 2131362658)
        ViewFinder.find(2131362682, content) as TextView? ?: missingView(content, 2131362682)
        ViewFinder.find(2131362689, content) as ConstraintLayout? ?: missingView(content, 2131362689)
        val seventhOptionText = ViewFinder.find(2131362767, content) as TextView?
            ?: missingView(content, 2131362767)
        // After this cast, content is treated as a ConstraintLayout; a different type throws here.
        content as ConstraintLayout
        // Holds the content views for the binding. Each field is filled one assignment at a time
        // after construction.
        val bannerViews = BannerViews(0)
        bannerViews.firstOptionText = firstOptionText
        bannerViews.secondOptionText = secondOptionText
        bannerViews.thirdOptionText = thirdOptionText
        bannerViews.fourthOptionText = fourthOptionText
        bannerViews.firstIconButton = firstIconButton
        bannerViews.premiumLabel = premiumLabel
        bannerViews.fifthOptionText = fifthOptionText
        bannerViews.sixthOptionText = sixthOptionText
        bannerViews.premiumGif = premiumGif
        bannerViews.secondIconButton = secondIconButton
        bannerViews.animatedIcon = animatedIcon
        bannerViews.seventhOptionText = seventhOptionText

        // These drawer items are searched from the root again, not from content.
        val secondDrawerItem = ViewFinder.find(2131362381, view) as ConstraintLayout?
            ?: missingView(view, 2131362381)
        val thirdDrawerItem = ViewFinder.find(2131362488, view) as ConstraintLayout?
            ?: missingView(view, 2131362488)
        val fourthDrawerItem = ViewFinder.find(2131362501, view) as ConstraintLayout?
            ?: missingView(view, 2131362501)
        val premiumMenuItem = ViewFinder.find(2131362514, view) as ConstraintLayout?
            ?: missingView(view, 2131362514)
        val fifthDrawerItem = ViewFinder.find(2131362577, view) as ConstraintLayout?
            ?: missingView(view, 2131362577)
        ViewFinder.find(2131362587, view) as ConstraintLayout? ?: missingView(view, 2131362587)
        val sixthDrawerItem = ViewFinder.find(2131362657, view) as ConstraintLayout?
            ?: missingView(view, 2131362657)

        // drawerLayout is passed twice, once as the root and once as the drawer field.
        binding = MainActivityBinding(
            drawerLayout, premiumStatusItem, titleText, drawerLayout, firstDrawerItem, bannerViews,
            secondDrawerItem, thirdDrawerItem, fourthDrawerItem, premiumMenuItem, fifthDrawerItem, sixthDrawerItem
        )
        // The content view is set only after every lookup has succeeded, so a missing view aborts
        // before anything is shown.
        setContentView(drawerLayout)
        // Tying the callback to this activity's lifecycle removes it automatically when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backCallback)

        // Tap handlers
        (binding!!.bannerViews.fourthOptionText as TextView).setOnClickListener(MainClickListener(this, 0))
        (binding!!.bannerViews.fifthOptionText as TextView).setOnClickListener(MainClickListener(this, 1))
        (binding!!.bannerViews.sixthOptionText as TextView).setOnClickListener(MainClickListener(this, 2))
        (binding!!.bannerViews.secondOptionText as TextView).setOnClickListener(MainClickListener(this, 3))
        (binding!!.bannerViews.firstOptionText as TextView).setOnClickListener(MainClickListener(this, 4))
        (binding!!.bannerViews.thirdOptionText as TextView).setOnClickListener(MainClickListener(this, 5))
        (binding!!.bannerViews.seventhOptionText as TextView).setOnClickListener(MainClickListener(this, 6))
        (binding!!.bannerViews.secondIconButton as ImageView).setOnClickListener(MainClickListener(this, 7))
        (binding!!.bannerViews.animatedIcon as GifImageView).setOnClickListener(MainClickListener(this, 8))
        (binding!!.bannerViews.firstIconButton as ImageView).setOnClickListener(MainClickListener(this, 9))
        // Content views use indices 0 to 9, drawer items use 10 to 17, and the premium GIF uses
        // 18. Each view passes its own index to MainClickListener together with the activity.
        binding!!.firstDrawerItem.setOnClickListener(MainClickListener(this, 10))
        binding!!.secondDrawerItem.setOnClickListener(MainClickListener(this, 11))
        binding!!.premiumMenuItem.setOnClickListener(MainClickListener(this, 12))
        binding!!.premiumStatusItem.setOnClickListener(MainClickListener(this, 13))
        binding!!.fourthDrawerItem.setOnClickListener(MainClickListener(this, 14))
        binding!!.thirdDrawerItem.setOnClickListener(MainClickListener(this, 15))
        binding!!.sixthDrawerItem.setOnClickListener(MainClickListener(this, 16))
        binding!!.fifthDrawerItem.setOnClickListener(MainClickListener(this, 17))
        (binding!!.bannerViews.premiumGif as GifImageView).setOnClickListener(MainClickListener(this, 18))

        // Drawer listener
        val listener = DrawerListener()
        // The listener is attached after setContentView, so it sees every open and close of this
        // drawer.
        val drawer = binding!!.drawerLayout
        drawer.addDrawerListener(listener)

        // Animate the icon
        val anim = AnimationUtils.loadAnimation(this, 2130772016)
        (binding!!.bannerViews.animatedIcon as GifImageView).startAnimation(anim)
    }

    /**
     * The preloader and analytics attach run on every resume, not only the first. Both run before
     * the purchase check.
     */
    override fun onResume() {
        AppPreloader.process(this)
        AnalyticsInit.attach(this)
        // Read fresh on each resume, so a purchase made on another screen takes effect on return.
        val isPremium = PremiumManager.getInstance().preferences.hasActivePurchase()
        if (isPremium) {
            (binding!!.bannerViews.premiumGif as GifImageView).visibility = View.INVISIBLE
            (binding!!.bannerViews.premiumLabel as TextView).visibility = View.INVISIBLE
            // GONE, unlike the INVISIBLE GIF and label, so the menu item gives up its space in the
            // drawer.
            binding!!.premiumMenuItem.visibility = View.GONE
            binding!!.titleText.text = getString(2131952024)
        } else {
            (binding!!.bannerViews.premiumGif as GifImageView).visibility = View.VISIBLE
            (binding!!.bannerViews.premiumLabel as TextView).visibility = View.VISIBLE
            // For non-purchasers, the premium menu item shows only when canOfferPremium is true;
            // otherwise it stays GONE.
            binding!!.premiumMenuItem.visibility =
                if (PremiumManager.getInstance().canOfferPremium()) View.VISIBLE else View.GONE
            binding!!.titleText.text = getString(2131951977)
        }
        // super.onResume runs last, after the views reflect the purchase state.
        super.onResume()
    }
}
