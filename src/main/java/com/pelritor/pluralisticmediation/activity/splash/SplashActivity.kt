/*
 * Chooses between a first-run guide and a timed splash screen. The "isFirst" flag in the "splash"
 * SharedPreferences picks the path. While it is true, a ViewPager of four full-image pages is
 * shown, and leaving it writes false and opens MianFrameActivity. Otherwise the static img is
 * shown and MianFrameActivity starts after 2000 ms. sp and edit are set at the start of
 * initComponent, and the listeners created later use them. scaleImage is a standalone helper that
 * fits a drawable to the screen width and crops it to the view's height.
 */
package com.pelritor.pluralisticmediation.activity.splash

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView

import com.pelritor.pluralisticmediation.R
import com.pelritor.pluralisticmediation.activity.base.BaseActivity
import com.pelritor.pluralisticmediation.activity.index.MianFrameActivity

import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : BaseActivity() {
    private lateinit var sp: SharedPreferences
    private lateinit var edit: SharedPreferences.Editor

    override fun initComponent() {
        sp = getSharedPreferences("splash", MODE_PRIVATE)
        edit = sp.edit()


        // The default true means a device with no stored key, such as a new install, sees the
        // guide.
        if (sp.getBoolean("isFirst", true)) {

            img.visibility = View.GONE
            viewpager.visibility = View.VISIBLE

            showViewpager()

        } else {

            img.visibility = View.VISIBLE
            viewpager.visibility = View.GONE
            // The Handler posts on the main thread; finish() removes the splash, so Back does not
            // return to it.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    startActivity(Intent(this@SplashActivity, MianFrameActivity::class.java))
                    finish()
                }
            }, 2000)





        }
    }

    private fun showViewpager() {
        var data = ArrayList<ImageView>();
        var imgaeView1 = android.widget.ImageView(this);
        imgaeView1.setBackgroundResource(R.drawable.splash1);
        var imgaeView2 = android.widget.ImageView(this);
        imgaeView2.setBackgroundResource(R.drawable.splash2);
        var imgaeView3 = android.widget.ImageView(this);
        imgaeView3.setBackgroundResource(R.drawable.splash3);
        var imgaeView4 = android.widget.ImageView(this);
        imgaeView4.setBackgroundResource(R.drawable.splash4);
        // Only the last page reacts to a tap. It ends the guide the same way as the scroll-state
        // path below.
        imgaeView4.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // commit() writes synchronously before leaving, so the next launch already reads
                // false.
                edit.putBoolean("isFirst", false);
                edit.commit();
                startActivity(Intent(this@SplashActivity,MianFrameActivity::class.java))
                finish()
            }

        })
        // The list order is the page order the adapter shows.
        data.add(0,imgaeView1)
        data.add(1,imgaeView2)
        data.add(2,imgaeView3)
        data.add(3,imgaeView4)
        var adapter = MyAdapter(data)

        viewpager.adapter = adapter
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Each time this state is seen, another delayed write and switch is posted, so
                // more than one can be queued.
                if(state == 3){
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            edit.putBoolean("isFirst", false);
                            edit.commit();
                            startActivity(Intent(this@SplashActivity, MianFrameActivity::class.java))
                            finish()
                        }
                    }, 2000)

                }


            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {

            }

        })


    }

    // Example: screen width 1080 and bitmap 540x960 give scaledHeight round(960*1080/540)=1920. A
    // view measured at 1800 gives offset 60, so the crop keeps rows 60 to 1859, which is 1800
    // rows.
    fun scaleImage(view: View, drawableResId: Int) {//根据 屏幕尺寸 使 ImageView中 背景图片 显示区域最大化
        var point = Point();
        var windowManager = window.windowManager;

        windowManager.defaultDisplay.getSize(point);

        var bitmap = BitmapFactory.decodeResource(resources, drawableResId);

        if (bitmap != null) {
            // The 1.0f factor forces float math, so the ratio is not cut short by integer
            // division.
            var scaledHeight = Math.round(bitmap.height * point.x * 1.0f / bitmap.width);

            var scaledBitmap = Bitmap.createScaledBitmap(bitmap, point.x, scaledHeight, false);

            // Waits for pre-draw because measuredHeight is only known after layout.
            view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {

                    // After the first crop the scaled bitmap is recycled, and this check makes
                    // later pre-draw passes return at once.
                    if (scaledBitmap.isRecycled) {
                        return true;
                    }

                    var measuredHeight = view.measuredHeight;
                    var offset = (scaledBitmap.height - measuredHeight) / 2;
                    var measuredWidth = scaledBitmap.width;
                    var scaledHeight = scaledBitmap.height;
                    var bitmap = Bitmap.createBitmap(scaledBitmap, 0, offset, measuredWidth, scaledHeight - offset * 2);

                    // createBitmap can return the source itself when the crop covers all of it,
                    // and that bitmap is then on screen, so it is recycled only when a new one was
                    // made.
                    if (bitmap != scaledBitmap) {
                        scaledBitmap.recycle();
                        System.gc();
                    }

                    view.setBackgroundDrawable(BitmapDrawable(this@SplashActivity.resources, bitmap));
                    return true;
                }
            });


        }


    }

    inner class MyAdapter constructor(pages: List<ImageView>) : PagerAdapter() {
        var data = pages
        /**
         * Matches by identity, because instantiateItem returns the page view itself as its key.
         */
        override fun isViewFromObject(view: View, key: Any): Boolean {
            if (view == key) {
                return true
            } else {
                return false;
            }
        }

        override fun getCount(): Int {
            return data.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Pages are the prebuilt ImageViews, reused each time instead of created, so they must
            // be removed before being added again.
            var imgaeview = data.get(position)
            container.addView(imgaeview)
            return imgaeview

        }

        /**
         * Removes the view stored at that position, which is the same instance instantiateItem
         * added.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(data.get(position))
        }

    }

    override fun getContentView(): Int {
        return R.layout.activity_splash
    }

    override fun getTintColor(): Int {
        return 0;
    }
}
