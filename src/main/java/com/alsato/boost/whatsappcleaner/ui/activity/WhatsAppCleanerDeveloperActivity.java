/*
 * Developer screen with one list item that fills WhatsApp folders on external storage with
 * placeholder files. Clicking the item with id 1 starts a background thread running
 * createTestJunkFiles. That method calls createTestFile for five named files in each of five media
 * folders, then for one test.txt in each entry of junkFolderPaths. Each file gets its size from
 * RandomAccessFile.setLength. Failures are only logged, so the thread carries on past any file it
 * cannot create.
 */
package com.alsato.boost.whatsappcleaner.ui.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.thinklist.ThinkItem;
import com.welvelix.common.ui.thinklist.ThinkItemAdapter;
import com.welvelix.common.ui.thinklist.ThinkList;
import com.welvelix.common.ui.thinklist.ThinkListListeners;
import com.welvelix.common.ui.thinklist.TextThinkItem;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class WhatsAppCleanerDeveloperActivity extends BaseActivity{
    private static final ThinkLog LOG = ThinkLog.getLogger(WhatsAppCleanerDeveloperActivity.class);
    /**
     * Each path is relative to the external storage root. File(parent, child) resolves the child
     * under the parent even with the leading slash, so /WhatsApp/.trash becomes
     * <root>/WhatsApp/.trash.
     */
    private static final List<String> junkFolderPaths = new ArrayList<String>() {{
        add("/WhatsApp/.trash");
        add("/WhatsApp/.Shared");
        add("/WhatsApp/Media/wallpaper");
        add("/WhatsApp/Backups/wallpaper.bkup");
    }};
    /**
     * Forwards list item clicks to onItemClicked with the view, position and item id.
     */
    private final ThinkListListeners.OnThinkItemClickListener itemClickListener = (itemView, position, id) -> onItemClicked(itemView, position, id);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cj);

        TitleBar titleBar = findViewById(R.id.w7);
        titleBar.getConfigure().setTitle(TitleBar.TitleMode.View,"WhatsApp Developer")
                .showBackButton(view -> closeActivity(view)).apply();

        ThinkList thinkList =findViewById(R.id.wf);

        List<ThinkItem> thinkItemList  = new ArrayList<>();
        // The id 1 given here is the value onItemClicked checks, so the two must stay equal.
        TextThinkItem createJunk = new TextThinkItem(this,1,"Create Junks");
        createJunk.setThinkItemClickListener(itemClickListener);
        thinkItemList.add(createJunk);

        ThinkItemAdapter thinkItemAdapter = new ThinkItemAdapter(thinkItemList);
        thinkList.setAdapter(thinkItemAdapter);
    }

    private void closeActivity(View view) {
        finish();
    }

    private void onItemClicked(View itemView, int position, int id) {
        // Other ids are ignored. The file writes run on a new thread, off the UI thread, and
        // nothing reports back when it ends.
        if (id==1){
            //create junk
            new Thread(() -> createTestJunkFiles()).start();
        }
    }


    private void createTestJunkFiles() {
        // Whatsapp images
        File whatsappImagesFolderPath = new File(Environment.getExternalStorageDirectory(), "/WhatsApp/Media/WhatsApp Images");
        createTestFile(new File(whatsappImagesFolderPath, "test.jpg"));
        createTestFile(new File(whatsappImagesFolderPath, "test1.jpg"));
        createTestFile(new File(whatsappImagesFolderPath, "test2.jpg"));
        createTestFile(new File(whatsappImagesFolderPath, "test3.jpg"));
        createTestFile(new File(whatsappImagesFolderPath, "test4.jpg"));

        // Whatsapp video
        File whatsappVideoFolderPath = new File(Environment.getExternalStorageDirectory(), "/WhatsApp/Media/WhatsApp Video");
        createTestFile(new File(whatsappVideoFolderPath, "test.mp4"));
        createTestFile(new File(whatsappVideoFolderPath, "test1.mp4"));
        createTestFile(new File(whatsappVideoFolderPath, "test2.mp4"));
        createTestFile(new File(whatsappVideoFolderPath, "test3.mp4"));
        createTestFile(new File(whatsappVideoFolderPath, "test4.mp4"));

        // Whatsapp voice notes
        File whatsappVoiceNotesFolderPath = new File(Environment.getExternalStorageDirectory(), "/WhatsApp/Media/WhatsApp Voice Notes");
        createTestFile(new File(whatsappVoiceNotesFolderPath, "test.opus"));
        createTestFile(new File(whatsappVoiceNotesFolderPath, "test1.opus"));
        createTestFile(new File(whatsappVoiceNotesFolderPath, "test2.opus"));
        createTestFile(new File(whatsappVoiceNotesFolderPath, "test3.opus"));
        createTestFile(new File(whatsappVoiceNotesFolderPath, "test4.opus"));

        // Whatsapp audio
        File whatsappAudioFolderPath = new File(Environment.getExternalStorageDirectory(), "/WhatsApp/Media/WhatsApp Audio");
        createTestFile(new File(whatsappAudioFolderPath, "test.mp3"));
        createTestFile(new File(whatsappAudioFolderPath, "test1.mp3"));
        createTestFile(new File(whatsappAudioFolderPath, "test2.mp3"));
        createTestFile(new File(whatsappAudioFolderPath, "test3.mp3"));
        createTestFile(new File(whatsappAudioFolderPath, "test4.mp3"));

        // Whatsapp documents
        File whatsappDocumentsFolderPath = new File(Environment.getExternalStorageDirectory(), "/WhatsApp/Media/WhatsApp Documents");
        createTestFile(new File(whatsappDocumentsFolderPath, "test.doc"));
        createTestFile(new File(whatsappDocumentsFolderPath, "test1.pdf"));
        createTestFile(new File(whatsappDocumentsFolderPath, "test2.xml"));
        createTestFile(new File(whatsappDocumentsFolderPath, "test3.doc"));
        createTestFile(new File(whatsappDocumentsFolderPath, "test4.txt"));


        // Adds one test.txt under each junk folder path, relative to the same external storage
        // root.
        for (String junkFolderPath : junkFolderPaths) {
            File file = new File(Environment.getExternalStorageDirectory(), junkFolderPath);
            File file2 = new File(file, "test.txt");
            createTestFile(file2);
        }
    }

    // Creates a 10 MB file at the given location
    private static void createTestFile(File file) {
        // Declared outside the try so the finally block can close it. It stays null if opening
        // failed, and the null check skips the close.
        RandomAccessFile randomAccessFile = null;
        try {
            // Mode rw creates the file if it is absent and opens an existing file without
            // truncating it.
            randomAccessFile = new RandomAccessFile(file, "rw");
            // 10485760 is 10 * 1024 * 1024 bytes. setLength sets the length without writing any
            // content, and it also shrinks an existing larger file to this size.
            randomAccessFile.setLength(10485760L);
        } catch (IOException e) {
            // The exception is logged and swallowed, so createTestJunkFiles moves on to the next
            // file.
            LOG.error(e);
        } finally {
            if (randomAccessFile != null) {
                IoUtils.closeQuietly(randomAccessFile);
            }
        }
    }


}
