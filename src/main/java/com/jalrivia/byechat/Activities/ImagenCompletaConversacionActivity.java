/*
 * Shows a chat image full screen from a local file path passed in the intent extras, animating it
 * from the thumbnail's on-screen bounds to its laid-out full-size bounds. The same extras bundle
 * is the start state and must hold the thumbnail's left, top, width and height under the PROPNAME
 * keys. Once Glide delivers the image, a one-shot pre-draw listener measures the final bounds.
 * prepareScene then stores the scale and translation that map the full view back onto the
 * thumbnail, and runEnterAnimation animates to identity. Back reverses this with the stored values
 * before finishing, and tapping the image toggles the translucent action bar.
 */
package com.jalrivia.byechat.Activities;

import android.animation.TimeInterpolator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.jalrivia.byechat.R;

import java.io.File;

public class ImagenCompletaConversacionActivity extends AppCompatActivity {
    Bundle mStartValues;
    PhotoView imageViewImagenCompleta;
    LinearLayout linearLayoutImagenCompleta;

    private static final TimeInterpolator sDecelerator       = new DecelerateInterpolator();
    private static final TimeInterpolator sAccelerator      = new AccelerateInterpolator();

    /**
     * The start bounds are read from the intent extras with these same keys, so whoever launches
     * this screen must store the thumbnail's bounds under them.
     */
    private static String PROPNAME_WIDTH                    = "rsspace:width";
    private static String PROPNAME_HEIGHT                   = "rsspace:height";
    private static String PROPNAME_SCREENLOCATION_LEFT      = "rsspace:location:left";
    private static String PROPNAME_SCREENLOCATION_TOP       = "rsspace:location:top";
    /**
     * Kept as fields so the exit animation can return to the same thumbnail bounds the enter
     * animation started from; they stay 0 until prepareScene runs.
     */
    private int deltaX, deltaY;
    private float scaleX, scaleY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window flags and the overlay feature are set before super.onCreate and
        // setContentView, because requestFeature throws once content has been set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagen_completa_conversacion);

        linearLayoutImagenCompleta = findViewById(R.id.linearLayoutImagenCompleta);

        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        imageViewImagenCompleta = findViewById(R.id.imagenCompletaConversacion);

        // The extras serve as the thumbnail's start bounds in prepareScene, not only as the source
        // of the image path and title.
        mStartValues = getIntent().getExtras();
        File fileImagenFull = null;

        if(mStartValues != null)
        {
            String urlImagen = mStartValues.getString("URL_IMAGEN");

            if(urlImagen != null)
            {
                // URL_IMAGEN is used as a local file path, not as a web address.
                fileImagenFull = new File(urlImagen);
            }

            setTitle(mStartValues.getString("USUARIO_REMITENTE_IMAGEN"));
        }

        Glide.with(this)
                .load(fileImagenFull)
                .listener(new RequestListener<File, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure itself; the enter
                        // animation starts only after a successful load.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, File model,
                                                   Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        // The final bounds can only be measured after the image is laid out, so
                        // onUiReady defers measuring to the next pre-draw pass.
                        onUiReady();
                        // Returning false lets Glide put the drawable into the view as usual.
                        return false;
                    }
                })
                .into(imageViewImagenCompleta);


        ActionBar actionBar = getSupportActionBar();
        // The leading 66 and 55 in these ARGB colors are the alpha bytes, which keep both bars
        // translucent over the image.
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#66212121"));
        actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#55212121")));

        setTouchListenerImagenCompleta();
    }

    private void setTouchListenerImagenCompleta()
    {
        imageViewImagenCompleta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(getSupportActionBar() != null)
                {
                    if(getSupportActionBar().isShowing())
                        getSupportActionBar().hide();
                    else
                        getSupportActionBar().show();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    private void onUiReady()
    {
        // We'll use this freshly laid out view as the end state for the shared element animation
        imageViewImagenCompleta.getViewTreeObserver()
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // Removed first so that measuring and starting the animation happen once,
                        // not on every frame.
                        imageViewImagenCompleta.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Figure out where the thumbnail and full size versions are, relative to
                        // the screen and each other

                        prepareScene();

                        // Animate the shared element into place
                        runEnterAnimation();

                        // Returning true lets this frame draw, already showing the image at the
                        // thumbnail's scale and position.
                        return true;
                    }
                });
    }

    // Enter Animation ///////////////////////////////////////////////////////

    private Bundle captureValues(@NonNull View sharedView) {
        // Capture the view's screen location and size into a bundle.
        Bundle b = new Bundle();
        int[] screenLocation = new int[2];
        sharedView.getLocationOnScreen(screenLocation);
        b.putInt(PROPNAME_SCREENLOCATION_LEFT, screenLocation[0]);
        b.putInt(PROPNAME_SCREENLOCATION_TOP, screenLocation[1]);
        b.putInt(PROPNAME_WIDTH, sharedView.getWidth());
        b.putInt(PROPNAME_HEIGHT, sharedView.getHeight());
        return b;
    }

    private int translationDelta(@NonNull Bundle thumbValues, @NonNull Bundle fullValues,
                                 @NonNull String pn) {
        // Positive when the thumbnail sits right of or below the full view. Example: a thumbnail
        // left of 300 and a full left of 0 give a translationX of 300.
        return thumbValues.getInt(pn) - fullValues.getInt(pn);
    }

    private float scaleDelta(@NonNull Bundle thumbValues, @NonNull Bundle fullValues,
                             @NonNull String pn) {
        // Thumbnail size divided by full size. Example: a 200-pixel-wide thumbnail and an
        // 800-pixel-wide full view give 0.25.
        return (float) thumbValues.getInt(pn) / (float) fullValues.getInt(pn);
    }

    private void prepareScene()
    {
        Bundle mEndValues = captureValues(imageViewImagenCompleta);

        // Scale factors to map between the two sets of bounds
        scaleX = scaleDelta(mStartValues, mEndValues, PROPNAME_WIDTH);
        scaleY = scaleDelta(mStartValues, mEndValues, PROPNAME_HEIGHT);

        // Translation deltas to map between the two bounds
        deltaX = translationDelta(mStartValues, mEndValues, PROPNAME_SCREENLOCATION_LEFT);
        deltaY = translationDelta(mStartValues, mEndValues, PROPNAME_SCREENLOCATION_TOP);

        // Applying these before the first draw makes the full view start exactly over the
        // thumbnail.
        imageViewImagenCompleta.setScaleX(scaleX);
        imageViewImagenCompleta.setScaleY(scaleY);
        imageViewImagenCompleta.setTranslationX(deltaX);
        imageViewImagenCompleta.setTranslationY(deltaY);
    }


    private void runEnterAnimation()
    {
        // Animate scale and translation to go from thumbnail to full size
        imageViewImagenCompleta.setVisibility(View.VISIBLE);
        // Animating to scale 1 and translation 0 brings the view back to its laid-out bounds over
        // 200 ms, slowing toward the end.
        imageViewImagenCompleta.animate()
                .setDuration(200)
                .scaleX(1)
                .scaleY(1)
                .translationX(0)
                .translationY(0)
                .setInterpolator(sDecelerator)
                .start();
    }


    // Exit Animation ///////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        // Animate the item being returned to the initial position
        runExitAnimation();
    }


    /**
     * Replaces the normal back handling: the view speeds back to the stored thumbnail scale and
     * offset, and only then finishes. If prepareScene never ran, the stored values are 0, so the
     * view collapses to zero size at its laid-out position before closing.
     */
    private void runExitAnimation()
    {
        imageViewImagenCompleta.animate().setDuration(200).scaleX(scaleX).scaleY(scaleY)
                .translationX(deltaX).translationY(deltaY).setInterpolator(sAccelerator).withEndAction(
                new Runnable() {
                    @Override
                    public void run()
                    {
                        finish();
                        // Passing 0 for both animations stops a system transition from playing on
                        // top of the shrink that just ran.
                        overridePendingTransition(0, 0);
                    }
                }).start();
    }
}
