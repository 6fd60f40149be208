/*
 * Launches the game through the shared test base and checks two things: init reports what 8 with
 * errcode 0, and the SDK instance built is com.evvenia.gup.ZTLibGiant.
 */
package com.quadania.mobileappsdk;

import com.quadania.example.SdkTestBase;
import com.quadania.mobileappsdk.common.IZTLibBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class InitTest extends SdkTestBase {
    @Test
    public void initReportsWhat8() throws Exception {
        launch();
        assertEquals(0, game.last(8).errcode);
        assertEquals("com.evvenia.gup.ZTLibGiant", IZTLibBase.getInstance().getClass().getName());
    }
}
