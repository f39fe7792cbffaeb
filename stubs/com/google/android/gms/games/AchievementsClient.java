package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Play Games' AchievementsClient: steps are counted on this device (tests read them here). */
public class AchievementsClient {
    public static final Map<String, Integer> steps = new HashMap<>();

    public void increment(String id, int numSteps) {
        steps.merge(id, numSteps, Integer::sum);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }
}
