/*
 * Shows recycled files as a three-column grid under full-width group headers, lets the user select
 * files, and hands restore or delete of that selection to the presenter. onCreate wires the views
 * and calls the presenter's refresh. The presenter reports back through showRecycledFiles, which
 * builds the adapter, and through the progress callbacks, which show, advance and dismiss progress
 * dialogs found by tag. The adapter field is the shared state: its selectedFiles set controls
 * whether the buttons are enabled and is what restore and the confirm dialog's delete pass on.
 * Tapping a file routes it by its type code to a preview screen or to a file action.
 */
package com.alsato.boost.whatsappcleaner.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.alsato.boost.common.RecycleBinPaths;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.common.expandablecheckrecyclerview.models.ExpandableGroup;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.alsato.boost.whatsappcleaner.util.RecycledFileActions;
import com.alsato.boost.whatsappcleaner.model.RecycledFile;
import com.alsato.boost.whatsappcleaner.model.RecycledFileGroup;
import com.alsato.boost.whatsappcleaner.ui.adapter.RecycledFileAdapter;
import com.alsato.boost.whatsappcleaner.ui.contract.FileRecycleBinContract;
import com.alsato.boost.whatsappcleaner.ui.presenter.FileRecycleBinPresenter;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.view.SilentChangeAnimator;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;

import java.util.List;
import java.util.Set;

@ProvidedBy(FileRecycleBinPresenter.class)
public class FileRecycleBinActivity extends BaseActivity<FileRecycleBinContract.Presenter> implements FileRecycleBinContract.View2 {
   private static final ThinkLog LOG = ThinkLog.getLogger(FileRecycleBinActivity.class);
   /**
    * Stays null until showRecycledFiles first runs, which updateButtons checks for. Each later
    * call replaces it with a new adapter.
    */
   RecycledFileAdapter adapter;
   private ThinkRecyclerView recyclerView;
   private View emptyView;
   private Button deleteAllButton;
   private Button restoreButton;
   /**
    * Receives adapter callbacks: a selection change recomputes the buttons, and a file tap is
    * dispatched by the file's type code.
    */
   private final RecycledFileAdapter.SelectionListener itemListener = new RecycledFileAdapter.SelectionListener() {
      @Override
      public final void onSelectionChanged() {
         FileRecycleBinActivity.this.updateButtons();
      }

      @Override
      public final void onFileClicked(RecycledFile recycledFile) {
         // Type 2 opens the in-app preview keyed by uuid. Types 1, 5 and 4 resolve the recycled
         // copy through RecycleBinPaths and open, export or share it. Any other type does nothing.
         if (recycledFile.type == 2){
            Intent intent = new Intent(FileRecycleBinActivity.this, RecycledFilePreviewActivity.class);
            // RecycledFilePreviewActivity reads this same extra key, so both sides must keep it
            // identical.
            intent.putExtra("recycled_photo_uuid",recycledFile.uuid);
            startActivity(intent);
         }else if (recycledFile.type == 1){
            RecycledFileActions.openFile(FileRecycleBinActivity.this, RecycleBinPaths.getWhatsappRecycleFile(FileRecycleBinActivity.this, recycledFile.uuid));
         }else if (recycledFile.type == 5){
            RecycledFileActions.exportFile(FileRecycleBinActivity.this, RecycleBinPaths.getWhatsappRecycleFile(FileRecycleBinActivity.this, recycledFile.uuid));
         }else if (recycledFile.type == 4){
            RecycledFileActions.shareFile(FileRecycleBinActivity.this, RecycleBinPaths.getWhatsappRecycleFile(FileRecycleBinActivity.this, recycledFile.uuid));
         }
      }
   };

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.c5);

      //titlebar
      TitleBar titleBar = findViewById(R.id.w7);
      titleBar.getConfigure().setTitle(TitleBar.TitleMode.View, R.string.a4e)
              .showBackButton(new View.OnClickListener() {
                 @Override
                 public final void onClick(View view) {
                    FileRecycleBinActivity.this.finish();
                 }
              }).apply();
      this.recyclerView = findViewById(R.id.x8);
      this.recyclerView.setHasFixedSize(true);
      this.recyclerView.setItemAnimator(new SilentChangeAnimator());
      // Group positions take the full span so a header fills its own row, and each file takes one
      // cell. For example, a group of five files lays out as a header row, then a row of 3 and a
      // row of 2.
      final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
      gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
         @Override
         public final int getSpanSize(int i) {
            // RecyclerView only asks for span sizes once an adapter is attached, which happens in
            // showRecycledFiles, so adapter is set whenever this runs.
            return FileRecycleBinActivity.this.adapter.isGroupPosition(i)
                    ? gridLayoutManager.getSpanCount()
                    : 1;
         }
      });
      this.recyclerView.setLayoutManager(gridLayoutManager);
      ((TextView) findViewById(R.id.z6)).setText(R.string.t8);
      ((TextView) findViewById(R.id.a20)).setText(R.string.a2s);
      this.emptyView = findViewById(R.id.r2);

      // buttons
      this.deleteAllButton = (Button) findViewById(R.id.cd);
      this.restoreButton = (Button) findViewById(R.id.d1);

      this.deleteAllButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // The button stays disabled until an adapter exists, so adapter is not null here.
            // Nothing is deleted yet: the delete happens only from the dialog's positive button.
            if (!CollectionUtils.isEmpty(FileRecycleBinActivity.this.adapter.selectedFiles)) {
               FileRecycleBinActivity.ConfirmDeletePhotosDialog.newInstance().showWithTag(FileRecycleBinActivity.this, "ConfirmDeletePhotosPermanentlyDialogFragment");
            }
         }
      });
      this.restoreButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // Restore goes straight to the presenter with no confirmation step. The same set's
            // size is then reported in the analytics event.
            Set<RecycledFile> list = FileRecycleBinActivity.this.adapter.selectedFiles;
            FileRecycleBinActivity.this.presenterHolder.getPresenter().restoreFiles(list);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("restore_similar_photos");
            // The selection size passes through CountryCodeProvider.getCountRange before it is
            // attached as the event's count parameter.
            AnalyticsManager.getInstance().sendEvent(stringBuilder.toString(), AnalyticsManager.ParamsBuilder.countParams(CountryCodeProvider.getCountRange(list.size())));
         }
      });
      // Runs while adapter is still null, so both buttons start disabled until showRecycledFiles
      // supplies an adapter.
      updateButtons();
      presenterHolder.getPresenter().refresh();
   }

   /**
    * Both buttons are enabled together, and only when an adapter exists and its selection is
    * non-empty.
    */
   private void updateButtons() {
      if (this.adapter == null) {
         this.deleteAllButton.setEnabled(false);
         this.restoreButton.setEnabled(false);
         return;
      }
      boolean z = !CollectionUtils.isEmpty(this.adapter.selectedFiles);
      this.deleteAllButton.setEnabled(z);
      this.restoreButton.setEnabled(z);
   }

   /**
    * Asks for confirmation. Its positive button reads the selection from the hosting activity and
    * passes it to the presenter's deleteFiles.
    */
   public static final class ConfirmDeletePhotosDialog extends BaseDialogFragment<FileRecycleBinActivity> {
      public static ConfirmDeletePhotosDialog newInstance() {
         return new ConfirmDeletePhotosDialog();
      }

      @Override
      public final Dialog onCreateDialog() {
         DialogBuilder builder = new DialogBuilder(getContext()).setTitle(R.string.kn);
         // The message resource is parsed as HTML so that markup inside it renders as formatting.
         builder.message = Html.fromHtml(getString(R.string.jb));
         // The neutral button has no listener, so it only closes the dialog.
         return builder.setNeutralButton(R.string.cg, null).setPositiveButton(R.string.fs, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
               // The cast relies on the dialog being shown from a FileRecycleBinActivity, as the
               // delete button does.
               FileRecycleBinActivity activity = (FileRecycleBinActivity) ConfirmDeletePhotosDialog.this.getActivity();
               Set<RecycledFile> list = activity.adapter.selectedFiles;
               activity.presenterHolder.getPresenter().deleteFiles(list);
               StringBuilder stringBuilder = new StringBuilder();
               stringBuilder.append("delete_similar_photos_in_recycle_bin");
               com.welvelix.common.analytics.AnalyticsManager.getInstance().sendEvent(stringBuilder.toString(), com.welvelix.common.analytics.AnalyticsManager.ParamsBuilder.countParams(CountryCodeProvider.getCountRange(list.size())));
            }
         }).create();
      }
   }

   @Override
   public final void showRecycledFiles(List<RecycledFileGroup> list) {
      // A fresh adapter is built from the new list, so the previous adapter and its selectedFiles
      // are dropped. The buttons are recomputed below to match.
      this.adapter = new RecycledFileAdapter(list);
      this.adapter.listener = this.itemListener;
      this.recyclerView.setAdapter(this.adapter);
      // Every group is expanded, last to first, so all files are visible at once. A null groups
      // list skips expansion.
      List groups = this.adapter.expandableList.groups;
      if (groups != null) {
         for (int i = groups.size() - 1; i >= 0; i--) {
            this.adapter.expandGroup((ExpandableGroup) groups.get(i));
         }
      }
      // 0 and 8 are View.VISIBLE and View.GONE, so the empty view shows only when the list is null
      // or empty.
      this.emptyView.setVisibility(CollectionUtils.isEmpty(list) ? 0 : 8);
      updateButtons();
      // Both progress dialogs are closed here as well, so a fresh list closes whichever
      // operation's dialog is still open.
      this.dismissDialogByTag("delete_photos_progress_dialog");
      this.dismissDialogByTag("restore_photos_progress_dialog");
   }

   @Override
   public final void showDeleteProgress(String str, int i) {
      // Creates the dialog with maximum i and the str passed to build. It is registered under this
      // tag so that showDeleteStart can find it and advance it.
      new ProgressDialogFragment.Builder(this).setMessageRes(R.string.fy).setMax((long) i).build(str).showSafely(this.getSupportFragmentManager(), "delete_photos_progress_dialog");
   }

   @Override
   public final void showDeleteStart(int i) {
      // If no dialog is found under the tag, the progress update is silently dropped.
      ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) this.getSupportFragmentManager().findFragmentByTag("delete_photos_progress_dialog");
      if (progressDialogFragment != null) {
         progressDialogFragment.setProgress((long) i);
      }
   }

   @Override
   public final void onDeleteComplete() {
      dismissDialogByTag("delete_photos_progress_dialog");
   }

   @Override
   public final void showRestoreProgress(String str, int i) {
      // Works like showDeleteProgress, but under the restore tag that showRestoreStart and
      // onRestoreComplete look up.
      new ProgressDialogFragment.Builder(this).setMessageRes(R.string.w0).setMax((long) i).build(str).showSafely(this.getSupportFragmentManager(), "restore_photos_progress_dialog");
   }

   @Override
   public final void showRestoreStart(int i) {
      ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) this.getSupportFragmentManager().findFragmentByTag("restore_photos_progress_dialog");
      if (progressDialogFragment != null) {
         progressDialogFragment.setProgress((long) i);
      }
   }

   @Override
   public final void onRestoreComplete() {
      dismissDialogByTag("restore_photos_progress_dialog");
   }

   /**
    * The activity itself serves as the Context that the contract's view interface exposes.
    */
   @Override
   public final Context getContext() {
      return this;
   }
}
