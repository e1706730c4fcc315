package com.beldelin.nogi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README, "Start"): `mvn -q test -Dtest=Start`. MainActivity starts from the real
 * manifest and resources on the stand-ins, through create, start and resume; then the game's first
 * calls are made as the game makes them, and what the game receives is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // Built through create, start, resume and visible, so the calls below reach a shown,
        // resumed activity in the order the game makes them.
        MainActivity game = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        System.out.println("UnityPlayer " + game.mUnityPlayer.state);
        System.out.println("GetBuilderConfig -> " + game.GetBuilderConfig());
        System.out.println("GetSystemLanguage -> " + game.GetSystemLanguage());
        System.out.println("GetNetType -> " + game.GetNetType());
        game.Login();
        // Key and value are split by "," and pairs by "|"; this one reports a newly created role.
        game.SubmitRoleInfo("submitType,createRole|roleId,1|roleName,hero|roleLevel,1");
        game.onTrimMemory(MainActivity.TRIM_MEMORY_RUNNING_CRITICAL);
    }
}
