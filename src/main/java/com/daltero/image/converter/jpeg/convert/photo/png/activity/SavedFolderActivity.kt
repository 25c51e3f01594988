/*
 * Options screen with a set of cards and icon buttons. onCreate inflates a ConstraintLayout, finds
 * the required views, stores them in an OptionsScreenBinding, and wires each clickable one to a
 * FolderClickListener with its own index. openSavedFolder checks the media or storage permission:
 * when granted, it queues a FolderLoadTask on a single background thread; otherwise it requests
 * the permission, and openFromPermission reruns the same check after a grant. onResume hides the
 * premium GIF and label for users with an active purchase.
 */
package com.daltero.image.converter.jpeg.convert.photo.png.activity

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import callbacks.NavigationTarget
import binding.OptionsScreenBinding
import com.google.android.material.card.MaterialCardView
import com.zipoapps.ads.banner.PhShimmerBannerAdView
import premium.PremiumManager
import permissions.PermissionHelper
import listeners.FolderClickListener
import listeners.FolderLoadTask
import permissions.PermissionRequester
import pl.droidsonroids.gif.GifImageView
import viewutils.ViewFinder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SavedFolderActivity : AppCompatActivity(), NavigationTarget {

    companion object {
        const val NO_FLAG = 0
    }

    /**
     * Null until onCreate assigns it, and dereferenced with !! afterwards.
     */
    var binding: OptionsScreenBinding? = null
    var isLoading = false
    var source = ""
    /**
     * A single worker thread, so FolderLoadTask runs off the main thread. Repeated requests queue
     * up and run one after another, never in parallel.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Bound to the main looper, so work posted through it runs on the UI thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Uses the same SDK-based permission choice as the home screen: media images on 33 and above,
     * read storage on 30 to 32, and write plus read below that.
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
     * Reruns the full permission check rather than loading directly, so the load still starts only
     * when isGranted reports true.
     */
    override fun openFromPermission() {
        openSavedFolder()
    }

    fun openSavedFolder() {
        val helper = permissionHelper
        if ((helper.requester as PermissionRequester).isGranted()) {
            // The task receives this activity and the value 1.
            executor.execute(FolderLoadTask(this, 1))
        } else if (!isFinishing && !(helper.requester as PermissionRequester).isGranted()) {
            (helper.requester as PermissionRequester).request()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent. The root must be a ConstraintLayout, because it is cast to
        // one below.
        val view = layoutInflater.inflate(2131558633, null, false)

        // Required views are looked up in order; the first missing one aborts with its resource name
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val iconButton = ViewFinder.find(2131361936, view) as ImageView? ?: missingView(2131361936)
        // Looked up only so that a missing view fails fast; the result is discarded.
        ViewFinder.find(2131361940, view) as PhShimmerBannerAdView? ?: missingView(2131361940)
        val firstCard = ViewFinder.find(2131361958, view) as MaterialCardView? ?: missingView(2131361958)
        val secondCard = ViewFinder.find(2131362164, view) as MaterialCardView? ?: missingView(2131362164)
        val thirdCard = ViewFinder.find(2131362259, view) as MaterialCardView? ?: missingView(2131362259)
        val fourthCard = ViewFinder.find(2131362260, view) as MaterialCardView? ?: missingView(2131362260)
        val premiumLabel = ViewFinder.find(2131362383, view) as TextView? ?: missingView(2131362383)
        val fifthCard = ViewFinder.find(2131362463, view) as MaterialCardView? ?: missingView(2131362463)
        val sixthCard = ViewFinder.find(2131362474, view) as MaterialCardView? ?: missingView(2131362474)
        val premiumGif = ViewFinder.find(2131362483, view) as GifImageView? ?: missingView(2131362483)
        ViewFinder.find(2131362682, view) as TextView? ?: missingView(2131362682)
        ViewFinder.find(2131362686, view) as TextView? ?: missingView(2131362686)
        ViewFinder.find(2131362689, view) as ConstraintLayout? ?: missingView(2131362689)
        val seventhCard = ViewFinder.find(2131362767, view) as MaterialCardView? ?: missingView(2131362767)
        // The cast throws ClassCastException if the layout root is some other type.
        val root = view as ConstraintLayout
        binding = OptionsScreenBinding(
            root, iconButton, firstCard, secondCard, thirdCard, fourthCard,
            premiumLabel, fifthCard, sixthCard, premiumGif, seventhCard
        )
        // The content view is set only after every lookup has succeeded.
        setContentView(root)
        // Clicks are wired below; the seven cards take indices 0 to 6, the icon button 7, and the
        // GIF 8.
        supportActionBar?.hide()
        (binding!!.e as MaterialCardView).setOnClickListener(FolderClickListener(this, 0))
        (binding!!.h as MaterialCardView).setOnClickListener(FolderClickListener(this, 1))
        (binding!!.g as MaterialCardView).setOnClickListener(FolderClickListener(this, 2))
        (binding!!.c as MaterialCardView).setOnClickListener(FolderClickListener(this, 3))
        (binding!!.b as MaterialCardView).setOnClickListener(FolderClickListener(this, 4))
        (binding!!.d as MaterialCardView).setOnClickListener(FolderClickListener(this, 5))
        (binding!!.j as MaterialCardView).setOnClickListener(FolderClickListener(this, 6))
        (binding!!.a as ImageView).setOnClickListener(FolderClickListener(this, 7))
        (binding!!.i as GifImageView).setOnClickListener(FolderClickListener(this, 8))
    }

    /**
     * This only ever hides the two premium views, and nothing in this activity makes them visible
     * again. The purchase state is read on every resume.
     */
    override fun onResume() {
        if (PremiumManager.getInstance().preferences.hasActivePurchase()) {
            (binding!!.i as GifImageView).visibility = View.INVISIBLE
            (binding!!.f as TextView).visibility = View.INVISIBLE
        }
        // super.onResume runs after the visibility update.
        super.onResume()
    }
}
