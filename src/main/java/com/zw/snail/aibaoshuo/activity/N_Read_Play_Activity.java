/*
 * Plays a recorded reading of a picture book page by page: each page pairs one entry of audioList
 * with the image at the same index of imgList, shown in a square zoomable view while the recording
 * plays. onCreate loads the reading, its recordings and the images of the picture book it was made
 * from out of the local database, fetching the recordings first through N_ReadBookContentAsyncTask
 * when none are stored. init then fills the author panel, posts message 100 to start playM and
 * starts looping background music from the assets. playM and setImgInfo resolve files under
 * dataPath and hand missing ones to the handler, which downloads them with HttpUtils and re-enters
 * playM on success. currImgIndex is the shared page cursor, moved by the playback completion
 * callback and the previous/next buttons.
 */
package com.zw.snail.aibaoshuo.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sina.weibo.sdk.utils.MD5;
import com.zw.snail.aibaoshuo.activity.R;
import com.zw.snail.aibaoshuo.activity.core.LoginActivity;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.io.FileDescriptor;
import java.util.List;

import zw.app.core.base.BaseReadPlayActivity;
import zw.app.core.base.MyAppCore;
import zw.app.core.base.custom.CustomImageView;
import zw.app.core.base.task.N_PublicTask;
import zw.app.core.base.task.N_ReadBookContentAsyncTask;
import zw.app.core.db.Config;
import zw.app.core.db.bean.ReadBook;
import zw.app.core.db.bean.ReadBookAudio;
import zw.app.core.db.bean.ReadBookImg;
import zw.app.core.db.bean.Users;
import zw.app.core.db.dao.AudioDao;
import zw.app.core.db.dao.ImagesDao;
import zw.app.core.db.dao.ReadBookDao;
import zw.app.core.db.dao.UsersDao;
import zw.app.core.db.dao.media.ReadPlayer;
import zw.app.core.utils.DialogUtils;
import zw.app.core.utils.callback.CreateBookContent_Callback;
import zw.app.core.utils.callback.MusicPlayIcBack;
import zw.app.core.utils.create.Bimp;
import zw.app.core.utils.down.HttpDownloader;
import zw.app.core.utils.imgloader.ImageLoader;

public class N_Read_Play_Activity extends BaseReadPlayActivity implements View.OnClickListener {
    ImageViewTouch readBg;
    TextView tooRead;

    TextView readPage;
    TextView prePage;
    TextView nextPage;

    RelativeLayout loginLay;
    /* 用户详细信息 */
    CustomImageView userFace;
    Bitmap userFaceBm;
    TextView usernameText;
    TextView user_sex;
    TextView user_add;

    RelativeLayout noLogin;
    Button btn_reg;

    LinearLayout myRead;

    AssetManager am;
    MediaPlayer mPlay_new;
    private ReadPlayer player;
    private ImageLoader mImageLoader;

    /**
     * Page images of the source picture book in sort order, indexed by currImgIndex in parallel
     * with audioList, so whenever bookBean is present it needs at least as many entries as there
     * are recordings.
     */
    List<ReadBookImg> imgList;
    /**
     * Record whose _id equals readBook's create_book_id; when it is null, image paths come from
     * each audio entry instead.
     */
    ReadBook bookBean;
    /**
     * Recording of the current page, reassigned by playM and setImgInfo and read later by handler
     * message 23.
     */
    ReadBookAudio audio;

    HttpUtils http;

    HttpDownloader downloader = new HttpDownloader();

    /**
     * Decimal id of the reading, normalised in onCreate by a parse round trip so the SQL fragments
     * get a plain number, e.g. " 42" becomes "42".
     */
    String book_id = "";
    private AudioDao db_audio = null;
    private ReadBookDao db_book = null;
    protected ImagesDao db_img = null;
    // 当前页索引
    public int currImgIndex = 0;
    String md5ImgPath = "";
    /**
     * Recording folder relative to dataPath, recomputed per page by playM and reused by handler
     * message 23 so a download lands where playM looks.
     */
    protected String audio_cateDri = "";
    protected String audio_currDriId = ""; // 当前作品目录id

    /**
     * Loads everything from the database before building the UI, because initUI reads readBook for
     * the title and init needs audioList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_play);
        context = this;

        // Long.parseLong throws on anything but a whole number, so the book_id extra must be a
        // numeric string.
        book_id = String.valueOf(Long.parseLong(this.getIntent().getStringExtra("book_id").trim()));

        mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
        String fengmianDri = Config.SD_DIR_PATH + Config.SD_SOUND_ONLINE + "/";
        bitmapUtils = new BitmapUtils(context, fengmianDri);
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_bg);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_bg);

        http = new HttpUtils(); // 实例化HttpUtils。包括配置请求参数
        // Cached HTTP responses expire after 15000 ms.
        http.configCurrentHttpCacheExpiry(1000 * 15);
        db_book = new ReadBookDao(context);
        db_audio = new AudioDao(context);
        db_img = new ImagesDao(context);
        // The id must match a stored row, since readBook is dereferenced directly below.
        readBook = db_book.getObj(" where _id=" + book_id);

        // Recordings belong to the reading itself (clsid = book_id), while images are looked up by
        // the source picture book's id; the two lists are then paired by index.
        audioList = db_audio.getList(" where clsid=" + book_id + " order by sort ");

        imgList = db_img.getList(" where clsid=" + readBook.getCreate_book_id() + " order by sort");

        // 是自建的作品的时候。作品录音数据库路径定位
        if (readBook.getSer_id() == 0) {
            audio_currDriId = readBook.get_id() + "";
            audio_cateDri = Config.SD_SOUND_LOCAL + "/" + Config.SD_SOUND_DIR + "/" + audio_currDriId + "/";
        } else {
            audio_currDriId = readBook.getSer_id() + "";
        }

        // The source book's ser_id later decides whether page images are read by file name from
        // the local book folder or by URL hash from the online cache.
        bookBean = db_book.getObj(" where _id=" + readBook.getCreate_book_id());
        if (bookBean != null) {
            // 是自建的绘本的时候。绘本图片路径定位
            if (bookBean.getSer_id() == 0) {
                book_currDriId = bookBean.get_id() + "";
                book_cateDri = Config.SD_SOUND_LOCAL + "/" + Config.SD_BOOK_DIR + "/" + book_currDriId + "/";
            } else {
                book_currDriId = bookBean.getSer_id() + "";
                book_cateDri = Config.SD_SOUND_ONLINE + "/" + bookBean.getThumb_imgdri() + "/";
            }
        }
        initUI();
        // A null list means nothing is stored yet, so the recordings are fetched from the server
        // first and init runs only afterwards.
        if (audioList != null) {
            init();
        } else {
            DialogUtils.ShowProgressDialog(this, "正在获取录音数据..."); // 弹出对话框
            N_ReadBookContentAsyncTask asyncTask = new N_ReadBookContentAsyncTask(context, readBook);
            asyncTask.setI(new CreateBookContent_Callback() {
                public void callback(String str) {
                    DialogUtils.centelProgressdialog();
                    // Result "1" means success; any other string is used as a key into
                    // MyAppCore.errMap for the toast text.
                    if ("1".equals(str)) {
                        // The callback carries only a status string, so the fetched recordings are
                        // re-read from the database.
                        audioList = db_audio.getList(" where clsid=" + book_id + " order by sort");
                        init();
                    } else
                        Toast.makeText(context, MyAppCore.errMap.get(str), Toast.LENGTH_SHORT).show();
                }
            });
            asyncTask.getHttp();
        }

        // Only readings with a server id report a view; ser_id 57, for example, sends
        // {"api_name":"hits","id":"57"}.
        if (readBook.getSer_id() != 0) {
            N_PublicTask task = new N_PublicTask();
            String data = "{\"api_name\":\"hits\",\"id\":\"" + readBook.getSer_id() + "\"}";
            task.setOnClickNum(context, data);
        }
    }

    /**
     * Must run before init, since loginStatus and playM use the views bound here.
     */
    public void initUI() {
        initHead(1, 0);
        top_title.setText(readBook.getTitle());

        // 头部插图
        readBg = (ImageViewTouch) findViewById(R.id.read_bg);

        readPage = (TextView) findViewById(R.id.read_page);
        prePage = (TextView) findViewById(R.id.op_pre_page);
        nextPage = (TextView) findViewById(R.id.op_next_page);
        prePage.setOnClickListener(this);
        nextPage.setOnClickListener(this);

        loginLay = (RelativeLayout) findViewById(R.id.user_denglu);
        noLogin = (RelativeLayout) findViewById(R.id.user_no_denglu);
        btn_reg = (Button) findViewById(R.id.btn_reg);
        btn_reg.setOnClickListener(this);

        share = (LinearLayout) findViewById(R.id.r_share);
        share.setOnClickListener(this);

        myRead = (LinearLayout) findViewById(R.id.my_read);
        myRead.setOnClickListener(this);

        usernameText = (TextView) findViewById(R.id.username_text);
        userFace = (CustomImageView) findViewById(R.id.userimg_ico);
        user_sex = (TextView) findViewById(R.id.user_sex);
        user_add = (TextView) findViewById(R.id.user_add);

        // Sizes the page image as a square as wide as the screen, e.g. 1080x1080 on a
        // 1080-pixel-wide display.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        ViewGroup.LayoutParams layoutParams = readBg.getLayoutParams();
        layoutParams.width = displaymetrics.widthPixels;
        layoutParams.height = displaymetrics.widthPixels;
        readBg.setLayoutParams(layoutParams);
        readBg.setImageDrawable(this.getResources().getDrawable(R.drawable.default_bg));

    }

    /**
     * Starts background music from the APK assets when the reading names one; the name is used
     * twice, so sound "x" opens store/bgm/x/b_x.mp3. Any failure, such as a missing asset, is only
     * printed and the reading goes on without music.
     */
    public void getSound() {
        String sound = readBook.getSound();
        if (!"".equals(sound)) {
            try {
                AssetManager am = this.getAssets();

                AssetFileDescriptor afd = am.openFd("store/bgm/" + sound + "/b_" + sound + ".mp3");
                FileDescriptor fd = afd.getFileDescriptor();
                mPlay_new = new MediaPlayer();
                // Plays at 20% on both channels so the recording stays audible over it; looping
                // keeps it going until the last page, an image error or clear stops it.
                mPlay_new.setVolume(0.2f, 0.2f);
                // Offset and length are needed because an asset descriptor points into the APK
                // rather than at a standalone file.
                mPlay_new.setDataSource(fd, afd.getStartOffset(), afd.getLength());
                mPlay_new.setLooping(true);
                mPlay_new.prepare();
                mPlay_new.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the image for currImgIndex and updates the page counter; playM calls it only once the
     * page's recording exists. When the image is not on disk it is downloaded and message 0 is
     * posted, whose handler calls playM again, restarting this page's recording and now finding
     * the file.
     */
    public void setImgInfo() {
        audio = audioList.get(currImgIndex);
        audio.getImg();
        if (bookBean != null) {
            String imgName = imgList.get(currImgIndex).getPath();
            // For a book made on the device the image is stored under its own name in the local
            // book folder; otherwise it is cached under the MD5 hex of its web URL in the online
            // folder.
            if (bookBean.getSer_id() == 0) {
                book_cateDri = Config.SD_SOUND_LOCAL + "/" + Config.SD_BOOK_DIR + "/" + book_currDriId + "/";
                md5ImgPath = dataPath + book_cateDri + imgName;
            } else {
                book_cateDri = Config.SD_SOUND_ONLINE + "/" + bookBean.getThumb_imgdri() + "/";
                md5ImgPath = dataPath + book_cateDri + MD5.hexdigest(imgList.get(currImgIndex).getWeb_path());
            }

        } else {
            // Without a source book, the audio entry carries its own image folder and URL.
            md5ImgPath = dataPath + Config.SD_SOUND_ONLINE + "/" + audio.getImgdri() + "/" + MD5.hexdigest(audio.getWeb_imgpath());
        }

        File imgF = new File(md5ImgPath);

        if (imgF.exists()) {
            readBg.setImageBitmap(BitmapFactory.decodeFile(imgF.getAbsolutePath()));
        } else {
            // A web path that is empty, the text "null" or null leaves nothing to download and is
            // reported as message 31.
            if (!"".equals(audio.getWeb_imgpath()) && !"null".equals(audio.getWeb_imgpath()) && audio.getWeb_imgpath() != null) {
                http.download(audio.getWeb_imgpath(), imgF.getAbsolutePath(), true, true, new RequestCallBack<File>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        handler.sendEmptyMessage(30);
                    }
                });

            } else {
                handler.sendEmptyMessage(31);
            }

        }
        // The label is one-based, e.g. index 2 of 5 recordings shows "3/5".
        readPage.setText((currImgIndex + 1) + "/" + audioList.size());

    }

    /**
     * Message 100 defers the first playM to the handler on the main thread. Background music
     * starts even when the list is empty.
     */
    public void init() {
        loginStatus();
        if (audioList != null && audioList.size() > 0) {
            handler.sendEmptyMessage(100);
        }
        this.getSound();
    }

    /**
     * Plays the recording for currImgIndex and chains to the next page on completion. The previous
     * player is stopped first so two pages do not overlap, and nothing plays once the index has
     * passed the last recording.
     */
    public void playM(String opt) {
        if (player != null) {
            player.stop();
            player = null;
        }
        if (currImgIndex < audioList.size() && audioList != null && audioList.size() > 0) {
            audio = audioList.get(currImgIndex);

            String currAudioPath = "";
            // 自建作品读本地录音，否则读在线录音
            if (readBook.getSer_id() == 0) {
                // Recordings made on the device are AMR files in a folder per clsid named from the
                // entry's video field, e.g. video 3 gives source_3.amr; online ones are cached
                // under the MD5 hex of their URL.
                audio_cateDri = Config.SD_SOUND_LOCAL + "/" + Config.SD_SOUND_DIR + "/" + audio.getClsid() + "/";
                currAudioPath = dataPath + audio_cateDri + "source_" + audio.getVideo() + ".amr";
            } else {
                audio_cateDri = Config.SD_SOUND_ONLINE + "/" + audio.getVideodri() + "/";
                currAudioPath = dataPath + audio_cateDri + MD5.hexdigest(audio.getWeb_path());
            }

            File f = new File(currAudioPath);
            if (f.exists()) {

                try {

                    player = new ReadPlayer();
                    player.playUrl(f.getAbsolutePath());
                    player.setI(new MusicPlayIcBack() {
                        public void m_play_complete() {

                            // The cursor moves before the check, so reaching size means the last
                            // page just finished.
                            currImgIndex++;

                            if (currImgIndex >= audioList.size()) {
                                Toast.makeText(context, "读本播放完毕!", Toast.LENGTH_SHORT).show();
                                DialogUtils.centelProgressdialog();
                                if (player != null) {
                                    player.stop();
                                    player = null;
                                }

                                if (mPlay_new != null) {
                                    mPlay_new.stop();
                                    mPlay_new = null;
                                }

                            } else {

                                try {
                                    // A one-second pause between pages, which blocks whichever
                                    // thread delivers the completion callback.
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (player != null) {
                                    player.stop();
                                }

                                // Recursion goes on page by page until the cursor reaches
                                // audioList.size().
                                playM("");
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs right after playback starts, so the image may still be downloading while
                // the recording plays.
                setImgInfo();

            } else {
                // Missing recording: message 23 downloads it, then message 0 calls playM again for
                // the same index.
                handler.sendEmptyMessage(23);
            }
        }
    }

    /**
     * 判断登陆状态 显示顶部用户信息 加载头像
     */
    public void loginStatus() {
        // Shows the user panel and hides the sign-in prompt unconditionally, then fills the panel
        // from initData.
        loginLay.setVisibility(View.VISIBLE);
        noLogin.setVisibility(View.GONE);
        initData();
    }

    /**
     * Fills the panel with the profile whose ser_id matches the reading's user_id; with no such
     * row the views keep their layout defaults. The DAO is closed on both paths.
     */
    public void initData() {
        UsersDao ud = new UsersDao(context);
        Users user = ud.getObj(" where ser_id='" + readBook.getUser_id() + "'");
        if (user != null) {
            String userface = user.getAvatar();
            String userFile = Config.SD_DIR_PATH + "user/face/";
            if (!"".equals(userface)) {
                // The MD5 hex of the avatar URL is the cache key, with files kept under the
                // user/face folder of the SD directory.
                mImageLoader.loadImage(userface, MD5.hexdigest(userface), userFace, true, userFile);
            } else {
                userFace.setImageDrawable(context.getResources().getDrawable(R.drawable.default_bg));
            }

            if (!"".equals(user.getNickname())) {
                usernameText.setText(user.getNickname());
            } else {
                usernameText.setText("未设置");
            }

            // Sex codes: 0 shows 保密, 1 男, 2 女; any other value leaves the text unchanged.
            if (user.getSex() == 0) {
                user_sex.setText("保密");
            }
            if (user.getSex() == 1) {
                user_sex.setText("男");
            }
            if (user.getSex() == 2) {
                user_sex.setText("女");
            }

            // Joins str_2 and str_3 with a slash, e.g. "A" and "B" give "A/B", only "B" gives
            // "/B", and both empty fall back to 未设置.
            String location = "";
            if (!"".equals(user.getStr_2())) {
                location = user.getStr_2();
            }
            if (!"".equals(user.getStr_3())) {
                location += "/" + user.getStr_3();
            }

            if (!"".equals(location)) {
                user_add.setText(location);
            } else {
                user_add.setText("未设置");
            }
        }
        ud.close();
    }

    /**
     * Page buttons stop the current player before moving currImgIndex, then playM resumes from the
     * new page.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.top_left:
                finish();
                break;


            case R.id.op_pre_page:
                if (currImgIndex == 0) {
                    Toast.makeText(context, "不能往前了!", Toast.LENGTH_SHORT).show();
                } else {
                    if (player != null) {
                        player.stop();
                        player = null;
                    }
                    currImgIndex--;
                    playM("");
                }

                break;
            case R.id.op_next_page:

                if (audioList != null && audioList.size() > 0) {

                    // At the last index there is no next page, so playback stops and the end toast
                    // shows; otherwise the cursor moves forward by one.
                    if (currImgIndex >= audioList.size() - 1) {
                        if (player != null) {
                            player.stop();
                            player = null;
                        }
                        Toast.makeText(context, "读本播放完毕!", Toast.LENGTH_SHORT).show();
                        DialogUtils.centelProgressdialog();
                    } else {
                        if (player != null) {
                            player.stop();
                            player = null;
                        }
                        currImgIndex++;
                        playM("");
                    }

                } else {
                    Toast.makeText(context, "数据异常,请重新下载!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.r_share:
                // A ser_id of 0 marks a reading not yet uploaded, so there is nothing on the
                // server to share.
                if (readBook.getSer_id() == 0) {
                    Toast.makeText(context, "还未上传不能进行分享!", Toast.LENGTH_SHORT).show();
                } else {
                    share();
                }
                break;

            case R.id.my_read:
                // Type 1 readings go back to the picture book they were read from, or to the
                // category list when that id is 0 or its row is gone; other types open the
                // free-reading screen. This activity finishes in each case.
                if (readBook.getType() == 1) {

                    if (readBook.getCreate_book_id() == 0) {
                        intent = new Intent(context, N_FramentClassType.class);
                    } else {
                        ReadBookDao rdb = new ReadBookDao(context);
                        ReadBook bookrb = rdb.getObj(" where _id=" + readBook.getCreate_book_id());
                        if (bookrb != null) {
                            intent = new Intent(context, N_Create_Book_Read_Activity.class);
                            intent.putExtra("book_id", readBook.getCreate_book_id() + "");
                        } else {
                            intent = new Intent(context, N_FramentClassType.class);
                        }
                        rdb.close();
                    }

                } else {
                    intent = new Intent(context, N_FreedomRead_Activity.class);
                }
                this.startActivity(intent);
                finish();
                break;



            case R.id.btn_reg:
                intent = new Intent(context, LoginActivity.class);
                // Request code 100 is matched in onActivityResult.
                this.startActivityForResult(intent, 100);
                break;


            default:
                break;
        }

    }

    /**
     * Closes this screen after the login screen returns only when the static Bimp.isFinish flag is
     * set; the result code is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && Bimp.isFinish) {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        clear();
    }

    /**
     * Releases the DAOs and both players; the background MediaPlayer is also nulled, so a second
     * call skips it.
     */
    public void clear() {
        if (db_audio != null)
            db_audio.close();

        if (db_book != null)
            db_book.close();

        if (db_img != null)
            db_img.close();

        if (player != null) {
            player.stop();
        }

        if (mPlay_new != null) {
            mPlay_new.stop();
            mPlay_new.release();
            mPlay_new = null;
        }

    }

    /**
     * Created with the activity on the main thread, so download callbacks reach playM and the
     * views through it. Codes: 100 start, 0 file downloaded, 10 recording unavailable, 1 avatar
     * bitmap ready, 23 fetch missing recording, 30 image download failed, 31 image has no URL.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    playM("");
                    break;
                case 0:
                    DialogUtils.centelProgressdialog();
                    playM("");
                    break;
                case 10:
                    Toast.makeText(context, "录音不存在,或已经受损!", Toast.LENGTH_SHORT).show();
                    DialogUtils.centelProgressdialog();
                    break;
                case 1:
                    if (userFaceBm != null) {
                        userFace.setImageBitmap(userFaceBm);
                    }
                    break;

                // 重新下载文件
                case 23:
                    DialogUtils.ShowProgressDialog(N_Read_Play_Activity.this, "正在加载录音..."); // 弹出对话框
                    // A URL that is empty, the text "null" or null goes straight to failure
                    // message 10.
                    if ("".equals(audio.getWeb_path()) || "null".equals(audio.getWeb_path()) || audio.getWeb_path() == null)

                    {
                        handler.sendEmptyMessage(10);
                    } else {
                        // saved under the name playM looks for: source_N.amr for a work made here
                        String currAudioPath = dataPath + audio_cateDri + (readBook.getSer_id() == 0
                                ? "source_" + audio.getVideo() + ".amr" : MD5.hexdigest(audio.getWeb_path()));
                        // The folder part comes from audio_cateDri as playM last set it for this
                        // page.
                        http.download(audio.getWeb_path(), currAudioPath, true, true, new RequestCallBack<File>() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {
                            }

                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {

                                handler.sendEmptyMessage(0);

                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                handler.sendEmptyMessage(10);
                            }
                        });
                    }
                    break;
                case 30:
                    DialogUtils.centelProgressdialog();
                    Toast.makeText(context, "图片获取失败,请检查网络~", Toast.LENGTH_SHORT).show();
                    // Image errors stop only the background music; the page recording already
                    // started by playM keeps playing.
                    if (mPlay_new != null)
                        mPlay_new.stop();
                    break;
                case 31:
                    DialogUtils.centelProgressdialog();
                    Toast.makeText(context, "文件不存在,或者已经损坏,请重新录制~", Toast.LENGTH_SHORT).show();
                    if (mPlay_new != null)
                        mPlay_new.stop();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
