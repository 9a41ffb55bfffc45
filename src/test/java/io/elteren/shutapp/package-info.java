/**
 * Tests run the app in Robolectric with real graphics, so pictures and JPEGs are real.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package io.elteren.shutapp;

import org.robolectric.annotation.GraphicsMode;
