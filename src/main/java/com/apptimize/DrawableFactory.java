/*
 * Converts Android drawables into WrappedDrawable objects, picking the wrapper from the drawable's
 * runtime class after inset layers are removed.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;

public class DrawableFactory {

    /**
     * Converts an Android Drawable into a WrappedDrawable.
     *
     * @param original - the drawable to wrap
     */
    public static WrappedDrawable wrap(Drawable original) {
        try {
            if (original == null) {
                return new EmptyWrappedDrawable();

            } else {
                // Padding comes from the original drawable, before unwrapInset, while the wrapper
                // type is chosen from the unwrapped one.
                DrawablePadding padding = DrawablePadding.fromDrawable(original);

                Drawable drawable = DrawablePadding.unwrapInset(original);

                if (drawable instanceof BitmapDrawable) {
                    return new WrappedBitmapDrawable(padding, (BitmapDrawable) drawable);

                } else if (drawable instanceof ColorDrawable) {
                    return new WrappedColorDrawable(padding, ((ColorDrawable) drawable).getColor());

                } else if (drawable instanceof StateListDrawable) {
                    // Each state-list wrapper gets its own new empty list.
                    return new WrappedStateListDrawable(padding, (StateListDrawable) drawable, new ArrayList<WrappedDrawable>());

                }

                // not currently supported
                throw new UnsupportedDrawableException(drawable);
            }
        } catch (Throwable thrown) {
            // Every throwable, the unsupported-drawable one included, leaves unchanged;
            // sneakyThrow never returns, and the throw keyword only tells the compiler this path
            // ends.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is, checked
        // or not, without a throws clause on the callers.
        throw (T) thrown;
    }

}
