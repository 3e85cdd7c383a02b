/*
 * Displays the bundled new.pdf asset in a vertically scrolling PDFView under a toolbar; the Done
 * action closes it with a slide-down exit animation. loadData and afterCreate do nothing, so all
 * setup happens in initViews.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.PrilaTro.BattleApp.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

public class BAPdfActivity extends BaseActivity {

  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(R.anim.hold, R.anim.ba_slide_down);
  }

  @Override
  protected void loadData() {

  }

  @Override
  protected void initViews(final Bundle savedInstanceState) {
    setContentView(R.layout.activity_bapdf);
    Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
    toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
    toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

    setSupportActionBar(toolbar);
    findViewById(R.id.actionDonePDF).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        finish();
      }
    });

    PDFView pdfView = (PDFView) findViewById(R.id.pdfView);
    // Opens at page 0 with double-tap zoom and antialiasing, no password, no scroll handle, and
    // annotations not rendered.
    pdfView.fromAsset("new.pdf").enableSwipe(true).swipeHorizontal(false).enableDoubletap(true).defaultPage(0).enableAnnotationRendering(false).password((String) null).scrollHandle((ScrollHandle) null).enableAntialiasing(true).load();
  }

  @Override
  protected void afterCreate() {

  }
}
