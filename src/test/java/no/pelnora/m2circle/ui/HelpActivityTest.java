package no.pelnora.m2circle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import no.pelnora.m2circle.R;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    private static HelpActivity open(String data, boolean isUrl) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)
                .putExtra("HELP_DATA", data).putExtra("IS_URL", isUrl);
        return Robolectric.buildActivity(HelpActivity.class, i).setup().get();
    }

    @Test
    public void showsTheTextOrThePageItIsGivenAndBackCloses() {
        HelpActivity text = open("<h1>Circles</h1>", false);
        WebView view = (WebView) text.findViewById(R.id.helpView);
        assertEquals("<h1>Circles</h1>", shadowOf(view).getLastLoadDataWithBaseURL().data);
        assertEquals("file:///android_asset/", shadowOf(view).getLastLoadDataWithBaseURL().baseUrl);

        HelpActivity page = open("file:///android_asset/help.html", true);
        assertEquals("file:///android_asset/help.html",
                shadowOf((WebView) page.findViewById(R.id.helpView)).getLastLoadedUrl());

        page.getSupportActionBar().getCustomView().findViewById(R.id.ic_back).performClick();
        assertTrue(page.isFinishing());
    }
}
