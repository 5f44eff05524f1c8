/*
 * Keeps one player for the app that holds a play queue of TemporaryMusicBean entries, drives a
 * single MediaPlayer through idle, preparing, playing and pause states, and tells registered
 * listeners of song changes, start, pause, progress and buffering. init must run before any
 * playback call, since it creates the MediaPlayer, handler, focus manager and receiver the other
 * methods use. The current index is not held in a field but read and written through Preferences,
 * and getPlayPosition resets it to 0 whenever it falls outside the list. play picks the source (a
 * decrypted copy in the cache folder, a file in the external music folder, or the bean's own path)
 * and prepares it asynchronously; the prepared callback then calls startPlayer, and completion
 * calls next. Some queue edits are also written to the local store through
 * TemporaryMusicOperation.
 */
package com.galdavik.mychild.music.service;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galdavik.lib.bean.TemporaryMusicBean;
import com.galdavik.lib.myinterface.InterfaceManage;
import com.galdavik.lib.util.FileUtils;
import com.galdavik.lib.util.Preferences;
import com.galdavik.lib.util.ToastUtils;
import com.galdavik.mychild.application.AppCache;
import com.galdavik.mychild.db.entity.DownMusicInfo;
import com.galdavik.mychild.db.entity.TemporaryMusicInfo;
import com.galdavik.mychild.db.operation.TemporaryMusicOperation;
import com.galdavik.mychild.music.AESUtils;
import com.galdavik.mychild.music.enums.PlayModeEnum;
import com.galdavik.mychild.music.receiver.NoisyAudioStreamReceiver;
import com.galdavik.mychild.video.FileEnDecryptManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 播放器
 */
public class AudioPlayer {

    private static final String TAG = "AudioPlayer";


    /**
     * Source file of the current track and its decrypted copy under cacheDir; set by play and read
     * by the decrypt, encrypt and firstEncrypt helpers.
     */
    private File oldFile, newFile;
    /**
     * Folder for decrypted copies, ending in a slash so file names can be appended; set by init.
     */
    String cacheDir;
    /**
     * Bean last chosen by play; encrypt reads and updates its encrypt status.
     */
    TemporaryMusicBean temporaryMusicBean;
    /**
     * When not null, encrypt also sets its encrypt status to "1" after a successful encryption.
     */
    public DownMusicInfo info;
    private Context context;
    private AudioFocusManager audioFocusManager;
    private MediaPlayer mediaPlayer;

    //监听是否暂停
    private NoisyAudioStreamReceiver noisyReceiver;
    private IntentFilter noisyFilter;
    /**
     * addOnPlayEventListener keeps this free of duplicates, and events reach listeners in the
     * order they were added.
     */
    private final List<OnPlayerEventListener> listeners = new ArrayList<>();

    /**
     * The play queue. The current index into it lives in Preferences, not here, so any insert or
     * removal before the current song must adjust that stored position.
     */
    private List<TemporaryMusicBean> temporaryMusicBeanList = new ArrayList<>();

    /**
     * 加解密
     */
    private static final String seed = "AES_SEED_PLACEHOLDER"; // seed保证加密和解密的是同一个key

    //静态内部类来创建单例
    private static class SingletonHolder {
        /**
         * Created once, when the holder class is first loaded on the first call of get.
         */
        private static AudioPlayer instance = new AudioPlayer();
    }

    public static AudioPlayer get() {
        return SingletonHolder.instance;
    }

    /**
     * Does nothing, so init must follow before any playback call.
     */
    private AudioPlayer() {
    }

    //更新时间
    private static final long TIME_UPDATE = 300L;
    /**
     * Main-thread handler, used to repeat the progress task and to post toasts from play's error
     * path.
     */
    private Handler handler;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSE = 3;
    /**
     * Kept by this class rather than asked of MediaPlayer; every start, pause, stop and play call
     * checks or sets it.
     */
    private int state = STATE_IDLE;


    /**
     * 初始化播放器，必须的步骤
     */
    public void init(Context context) {
        // Holding the application context keeps the singleton from retaining the caller, such as
        // an activity.
        this.context = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cacheDir = context.getApplicationContext().getExternalCacheDir().getAbsolutePath() + "/";
        } else {
            cacheDir = context.getApplicationContext().getCacheDir().getAbsolutePath() + "/";
        }
        audioFocusManager = new AudioFocusManager(context);
        mediaPlayer = new MediaPlayer();
        // Bound to the main looper so progress callbacks reach listeners on the UI thread,
        // whatever thread called init.
        handler = new Handler(Looper.getMainLooper());

        //监听是否暂停
        noisyReceiver = new NoisyAudioStreamReceiver();
        // Matches the broadcast sent when output is about to switch back to the speaker, such as
        // when headphones are unplugged; the receiver is registered only from startPlayer until
        // pausePlayer.
        noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        // A finished track moves on through next, which follows the saved play mode.
        mediaPlayer.setOnCompletionListener(mp -> next());
        mediaPlayer.setOnPreparedListener(mp -> {
            // Starts only if still preparing, so a stopPlayer call during preparation, which sets
            // the state to idle, keeps the track from starting.
            if (isPreparing()) {
                //准备就绪，开始播放
                startPlayer();
            }
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            for (OnPlayerEventListener listener : listeners) {
                listener.onBufferingUpdate(percent);
            }
        });
    }

    //添加监听
    public void addOnPlayEventListener(OnPlayerEventListener listener) {
        // Adding a listener that is already present does nothing.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    //移除监听
    public void removeOnPlayEventListener(OnPlayerEventListener listener) {
        listeners.remove(listener);
    }

    //添加进去并播放
    public void addAndPlay(final TemporaryMusicBean temporaryMusicBean) {
        // An equal bean already queued is played where it is. Otherwise every older entry with the
        // same resource id is removed, with i-- so the entry that slides into the freed slot is
        // still checked, and the new bean is appended.
        int index = temporaryMusicBeanList.indexOf(temporaryMusicBean);
        if (index < 0) {
            //移除同一首歌曲的旧记录
            for (int i = 0; i < temporaryMusicBeanList.size(); i++) {
                if (temporaryMusicBeanList.get(i).getResource_music_id().equals(temporaryMusicBean.getResource_music_id())) {
                    temporaryMusicBeanList.remove(i);
                    i--;
                }
            }

            temporaryMusicBeanList.add(temporaryMusicBean);
            index = temporaryMusicBeanList.size() - 1;
        }
        // play may start another entry: if the one after the current position is flagged
        // next-play, it wins over this index.
        play(index);
    }

    /**
     * 插入当前下一首播放
     */
    public void insertPlay(TemporaryMusicBean song) {

        int index = temporaryMusicBeanList.indexOf(song);
        int j;
        // j is the slot right after the current song, or 0 on an empty queue.
        if (temporaryMusicBeanList.size() == 0) {
            j = 0;
        } else {
            j = getPlayPosition() + 1;
        }
        if (index < 0) {
            // Each removal before j shifts the queue left, so j drops by one to stay right after
            // the same song; e.g. current 3 and j 4, a duplicate at 1 is removed and j becomes 3.
            for (int i = 0; i < temporaryMusicBeanList.size(); i++) {
                if (temporaryMusicBeanList.get(i).getResource_music_id().equals(song.getResource_music_id())) {
                    temporaryMusicBeanList.remove(i);
                    if (i < j) {
                        j--;
                    }
                    i--;
                }
            }
            temporaryMusicBeanList.add(j, song);
        } else {
            // An equal bean already queued is moved: removed, then reinserted at j, with j lowered
            // if it sat before j.
            temporaryMusicBeanList.remove(song);
            if (index < j) {
                j--;
            }
            temporaryMusicBeanList.add(j, song);
        }
        // play saves j as the new current position.
        play(j);
    }

    /**
     * 添加下一曲循环播放，数据没有重复
     */
    public void addNext(TemporaryMusicBean mp3Bean) {

        // Does nothing when the bean is the current song, compared by id.
        if (null != getPlayMusic() && getPlayMusic().getId().equals(mp3Bean.getId())) {
            return;
        }

        int index = temporaryMusicBeanList.indexOf(mp3Bean);

        int i = 0;

        if (temporaryMusicBeanList.size() == 0) {
            i = 0;
        } else {
            i = getPlayPosition() + 1;
        }
        // A new bean is flagged next-play, put right after the current song and saved to the local
        // store; play's override then picks it on the next play call, whatever position that call
        // asks for.
        if (index < 0) {

            mp3Bean.setIs_next_play(true);

            temporaryMusicBeanList.add(i, mp3Bean);
            //保存到本地记录
            addMusic(mp3Bean);

        } else {
            temporaryMusicBeanList.remove(mp3Bean);
            // The moved bean sat before the current song, so both shift down one; e.g. current 3,
            // bean at 1: i is 4, then 3, the stored position becomes 2 (where the current song now
            // is), and the bean goes to 3, right after it.
            if (index < i) {
                i--;
                setPlayPosition(i - 1);
            }
            mp3Bean.setIs_next_play(true);

            temporaryMusicBeanList.add(i, mp3Bean);

        }

    }

    /**
     * 播放音乐
     *
     * @param position 位置
     */
    public void play(int position) {

        // On an empty queue nothing happens and no listener is called.
        if (temporaryMusicBeanList.isEmpty()) {
            return;
        }
        // A flagged next-play entry right after the current one replaces the asked position.
        int position2 = getPlayPosition() + 1;
        if (position2 >= 0 && temporaryMusicBeanList.size() > position2
                && temporaryMusicBeanList.get(position2).is_next_play()) {
            position = position2;
        }
        // Out-of-range positions wrap: -1 (prev from the first song) goes to the last entry, and
        // size goes to 0.
        if (position < 0) {
            position = temporaryMusicBeanList.size() - 1;
        } else if (position >= temporaryMusicBeanList.size()) {
            position = 0;
        }

        try {
            // Saved before getPlayMusic, which reads the position back from Preferences.
            setPlayPosition(position);
            temporaryMusicBean = getPlayMusic();
            if (temporaryMusicBean == null) {
                ToastUtils.show("当前歌曲无法播放");
                return;
            }
            // Clearing the flag stops this entry from overriding later play calls.
            temporaryMusicBean.setIs_next_play(false);
            Log.e(TAG, "play1");

            // The track name gives the file name used for both the cached decrypted copy and the
            // music-folder lookup.
            String fileName = FileUtils.getMp3FileName("", temporaryMusicBean.getName());
            Log.e(TAG, "fileName=" + fileName);
            String path = "";
            //当前版本的文件路径和下载的路径
            oldFile = new File(temporaryMusicBean.getMusic_path());
            File cacheFile = new File(cacheDir + "cache.cachecache");
            newFile = new File(cacheDir + fileName);
            // From Android Q on, a track whose music_path is no local file is looked up by file name
            // under the app's external music folder and played directly. Otherwise the bean's
            // music_path is played.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !oldFile.exists()) {
                String absolutePath = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/DaGe/Music/";
                oldFile = new File(absolutePath + fileName);
                if (oldFile.exists()) {
                    path = absolutePath + fileName;
                } else {
                    path = temporaryMusicBean.getMusic_path();
                }
            } else {
                // Reached before Android Q, or when music_path is a local file: the file is
                // decrypted into cacheDir once and that copy is reused on later plays; a path that
                // is no local file, such as a network address, goes to MediaPlayer as is.
                if (oldFile.exists()) {//手机存储
                    //手机存储---已解密，直接播放
                    if (newFile.exists()) {
                        path = cacheDir + fileName;
                        Log.e(TAG, "play1---已经解密，直接播放");
                    } else {
                        //手机存储---解密在播放
                        decrypt(newFile);
                        path = cacheDir + fileName;
                        Log.e(TAG, "play1---解密在播放");
                    }
                } else {
                    path = temporaryMusicBean.getMusic_path();
                    Log.e(TAG, "play1---播放网络视频");
                }
            }

            // reset returns MediaPlayer to idle so a new source can be set even mid-playback;
            // prepareAsync returns at once and the prepared listener set in init starts playback.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
            state = STATE_PREPARING;
            // Listeners learn of the new song before it starts playing.
            for (OnPlayerEventListener listener : listeners) {
                listener.onChange(temporaryMusicBean);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Posted to the main handler so the toast shows on the UI thread.
            handler.post(() -> ToastUtils.show("当前歌曲无法播放！"));
        }

    }

    /**
     * 删除
     */
    public void delete(int position) {
        // Removing an entry before the current one shifts the current song down, so the stored
        // position follows it; e.g. current 4, delete 2, position becomes 3.
        int currentPosition = getPlayPosition();
        // position must be a valid index into the queue, or remove throws.
        TemporaryMusicBean deleted = temporaryMusicBeanList.remove(position);
        if (currentPosition > position) {
            setPlayPosition(currentPosition - 1);
        } else if (currentPosition == position) {

            // Deleting the current song while it plays or prepares steps the position back one
            // (wrapping to the last entry), so next() continues with the song that followed it.
            if (isPlaying() || isPreparing()) {
                setPlayPosition(currentPosition > 0 ? currentPosition - 1 : temporaryMusicBeanList.size() - 1);
                next();
            } else {
                // When idle or paused, the current song is dropped without starting another;
                // listeners get what getPlayMusic now returns, null if the queue became empty.
                stopPlayer();
                for (OnPlayerEventListener listener : listeners) {
                    listener.onChange(getPlayMusic());
                }
            }
        }
        // The entry is also removed from the local store by its resource id.
        TemporaryMusicOperation.deleteMusic(deleted.getResource_music_id());
    }

    /**
     * 删除
     */
    public void deleteAll() {
        // Queue and store are cleared before stopping, so listeners get null from getPlayMusic.
        temporaryMusicBeanList.clear();
        TemporaryMusicOperation.deleteAll();
        stopPlayer();
        for (OnPlayerEventListener listener : listeners) {
            listener.onChange(getPlayMusic());
        }
    }

    /**
     * 添加全部
     */
    public void AddAll(List<TemporaryMusicBean> list) {
        // Replaces the whole queue: deleteAll stops playback and clears the store, the position is
        // set to 0, then the list is added in memory and written to the store; nothing starts
        // playing.
        deleteAll();
        int index = 0;
        setPlayPosition(index);
        temporaryMusicBeanList.addAll(list);
        addAll(list);
    }

    /**
     * 播放或暂停
     */
    public void playPause() {
        // A tap while preparing stops instead of waiting; from idle it plays the saved position.
        if (isPreparing()) {
            stopPlayer();

        } else if (isPlaying()) {
            pausePlayer();

        } else if (isPausing()) {
            startPlayer();

        } else {
            play(getPlayPosition());
        }

    }

    /**
     * 开始播放
     */
    public void startPlayer() {
        // Acts only from preparing or pause; if audio focus is refused nothing happens and the
        // state stays as it was.
        if (!isPreparing() && !isPausing()) {
            return;
        }
        Log.e(TAG, "startPlayer");
        InterfaceManage.getInstance().getPlayTagCallback("");
        if (audioFocusManager.requestAudioFocus()) {
            mediaPlayer.start();
            state = STATE_PLAYING;
            // Starts the progress task, which reposts itself every TIME_UPDATE ms until
            // pausePlayer removes it.
            handler.post(mPublishRunnable);
            context.registerReceiver(noisyReceiver, noisyFilter);
            for (OnPlayerEventListener listener : listeners) {
                listener.onPlayerStart();
            }
        }
    }

    /**
     * 暂停播放
     */
    public void pausePlayer() {
        pausePlayer(true);
    }

    /**
     * @param abandonAudioFocus 是否放弃音频焦点
     */
    public void pausePlayer(boolean abandonAudioFocus) {
        // Acts only while playing, so a second call does nothing.
        if (!isPlaying()) {
            return;
        }
        Log.e(TAG, "pausePlayer");

        mediaPlayer.pause();
        state = STATE_PAUSE;
        handler.removeCallbacks(mPublishRunnable);
        context.unregisterReceiver(noisyReceiver);
        // Passing false keeps audio focus held; the one-argument form always gives it up.
        if (abandonAudioFocus) {
            audioFocusManager.abandonAudioFocus();
        }
        for (OnPlayerEventListener listener : listeners) {
            listener.onPlayerPause();
        }
    }

    /**
     * 停止播放
     */
    public void stopPlayer() {
        if (isIdle()) {
            return;
        }
        // pausePlayer cleans up only if playing; from pause or preparing it returns at once and
        // only the reset runs.
        pausePlayer();
        mediaPlayer.reset();
        state = STATE_IDLE;
    }

    /**
     * 上一首
     */
    public void prev() {
        if (temporaryMusicBeanList.isEmpty()) {
            return;
        }
        // The play mode is read from Preferences on each call; valueOf throws if the stored name
        // matches no PlayModeEnum constant. SHUFFLE may pick the current song again, SINGLE
        // replays it, other modes step back and play wraps -1 to the last entry.
        PlayModeEnum playModeEnum = PlayModeEnum.valueOf(Preferences.getPlayMode());
        switch (playModeEnum) {
            case SHUFFLE:
                play(new Random().nextInt(temporaryMusicBeanList.size()));
                break;
            case SINGLE:
                play(getPlayPosition());
                break;
            default:
                play(getPlayPosition() - 1);
                break;
        }
    }

    /**
     * 下一首
     */
    public void next() {
        if (temporaryMusicBeanList.isEmpty()) {
            return;
        }
        // Same modes as prev; in the default mode stepping past the last entry wraps to 0 inside
        // play.
        PlayModeEnum playModeEnum = PlayModeEnum.valueOf(Preferences.getPlayMode());
        switch (playModeEnum) {
            case SHUFFLE:
                play(new Random().nextInt(temporaryMusicBeanList.size()));
                break;
            case SINGLE:
                play(getPlayPosition());
                break;
            default:
                play(getPlayPosition() + 1);
                break;
        }
    }

    /**
     * 跳转位置
     */
    public void seekTo(int mesc) {
        // Ignored while idle or preparing; listeners get the target at once rather than on the
        // next progress tick.
        if (isPlaying() || isPausing()) {
            mediaPlayer.seekTo(mesc);
            for (OnPlayerEventListener listener : listeners) {
                listener.onPublish(mesc);
            }
        }
    }


    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    /**
     * 获取进度
     */
    public long getAudioPosition() {
        // Stays 0 unless a track is playing or paused.
        long position = 0;
        if (isPlaying() || isPausing()) {
            position = mediaPlayer.getCurrentPosition();
        }
        return position;
    }

    /**
     * 获取正在播放的歌曲
     */
    public TemporaryMusicBean getPlayMusic() {
        if (temporaryMusicBeanList.isEmpty()) {
            return null;
        }
        //解决播放的时候下载
        TemporaryMusicBean temporaryMusicBean = AppCache.get().getDownMusicId(temporaryMusicBeanList.get(getPlayPosition()).getResource_music_id());
        if (null == temporaryMusicBean) {
            return temporaryMusicBeanList.get(getPlayPosition());
        } else {
            temporaryMusicBeanList.remove(getPlayPosition());
            temporaryMusicBeanList.add(getPlayPosition(), temporaryMusicBean);
            return temporaryMusicBeanList.get(getPlayPosition());
        }
    }


    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * 获取播放列表
     */
    public List<TemporaryMusicBean> getMusicList() {
        // Returns the live list, so callers' edits change the queue without updating the stored
        // position.
        return temporaryMusicBeanList;
    }

    /**
     * 获取播放状态
     **/
    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    /**
     * 是否暂停
     **/
    public boolean isPausing() {
        return state == STATE_PAUSE;
    }

    /**
     * 是否准备就绪
     **/
    public boolean isPreparing() {
        return state == STATE_PREPARING;
    }

    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    /**
     * 获取播放位置
     */
    public int getPlayPosition() {
        // Any stored value outside the queue is replaced by 0 and saved; on an empty queue 0 is
        // still returned, so callers must check emptiness before indexing.
        int playPosition = Preferences.getPlayPosition();
        if (playPosition < 0 || playPosition >= temporaryMusicBeanList.size()) {
            playPosition = 0;
            Preferences.savePlayPosition(playPosition);
        }
        return playPosition;
    }

    /**
     * 设置当前播放的位置
     */
    private void setPlayPosition(int playPosition) {
        // No range check here; getPlayPosition corrects a bad value on its next read.
        Preferences.savePlayPosition(playPosition);
    }

    public List<TemporaryMusicBean> getTemporaryMusicBeanList() {
        return temporaryMusicBeanList;
    }

    //更新进度条
    private Runnable mPublishRunnable = new Runnable() {

        @Override
        public void run() {
            // Reposts even when not playing; only pausePlayer's removeCallbacks ends the loop.
            if (isPlaying()) {
                for (OnPlayerEventListener listener : listeners) {
                    listener.onPublish(mediaPlayer.getCurrentPosition());
                }
            }
            handler.postDelayed(this, TIME_UPDATE);
        }
    };

    /**
     * Streams shared by the file helpers below; each helper reopens them and closes them in its
     * finally block.
     */
    private FileInputStream fis = null;
    private FileOutputStream fos = null;

    /**
     * Copies oldFile into newFile, then hands the copy to FileEnDecryptManager to be decrypted in
     * place; the whole file is held in memory, with its length cast to int.
     */
    private void firstEncrypt() {
        try {
            fis = new FileInputStream(oldFile);
            // 读取原始文件内容，放到byte数组中
            byte[] datas = new byte[(int) oldFile.length()];
            // 读取到byte数组中
            fis.read(datas);
            // 把数据写到缓存文件中，再就地解密
            fos = new FileOutputStream(newFile);
            fos.write(datas);
            FileEnDecryptManager.getInstance().Initdecrypt(newFile.getPath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the whole encrypted oldFile, decrypts it with the seed through AESUtils and writes the
     * result to the given file. count becomes 1 only after the write; otherwise the output file is
     * deleted so play does not treat it as a ready cached copy next time.
     */
    private void decrypt(File newFile) {

        // 把加密后的文件进行解密 ，最后生成原始文件
        int count = 0;
        // 读取加密后的文件内容
        // 加密后的byte值
        byte[] datas = new byte[(int) oldFile.length()];
        try {
            fis = new FileInputStream(oldFile);
            // 读取到byte数组中
            fis.read(datas);
            byte[] encryptDatas = AESUtils.decryptVoice(seed, datas);
            fos = new FileOutputStream(newFile);
            fos.write(encryptDatas);
            count = 1;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (count == 1) {
            Log.e(TAG, "解密成功");
        } else {
            Log.e(TAG, "解密失败");
            newFile.delete();
        }
    }

    private void encrypt(DownMusicInfo info) {
        // Runs only when the bean's status is "0": oldFile is overwritten with its encrypted
        // bytes, and on success the status becomes "1" on the bean (and on info when set), so a
        // second call leaves the file alone.
        if (temporaryMusicBean.getEncryptStatus().equals("0")) {
            // 把文件进行加密 ，最后生成加密文件

            // 读取原始文件
            // 读取后的byte值
            int count = 0;
            try {
                fis = new FileInputStream(oldFile);
                // 读取原始文件内容，放到byte数组中
                byte[] datas = new byte[(int) oldFile.length()];
                // 读取到byte数组中
                fis.read(datas);
                //加密
                byte[] bytes = AESUtils.encryptVoice(seed, datas);
                // 把加密后的数据写到文件中
                fos = new FileOutputStream(oldFile);
                fos.write(bytes);
                count = 1;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (count == 1) {
                Log.e(TAG, "加密成功");
                //保存播放列表
                temporaryMusicBean.setEncryptStatus("1");
                if (this.info != null) {//下载的歌曲保存过
                    this.info.setEncryptStatus("1");
                }
            } else {
                Log.e(TAG, "加密失败");
            }
        } else {
            Log.e(TAG, "已加密");
        }
    }

    private void addMusic(TemporaryMusicBean bean) {
        // Copies the bean into a TemporaryMusicInfo for the local store; optional fields are set
        // only when not null.
        TemporaryMusicInfo info = new TemporaryMusicInfo();
        info.setId(bean.getId());
        info.setResource_music_id(bean.getResource_music_id());
        info.setName(bean.getName());
        info.setMusic_path(bean.getMusic_path());
        if (bean.getImage_path() != null) {
            info.setImage_path(bean.getImage_path());
        }
        if (bean.getContent() != null) {
            info.setContent(bean.getContent());
        }
        if (bean.getCacheMusicPath() != null) {
            info.setCacheMusicPath(bean.getCacheMusicPath());
        }
        TemporaryMusicOperation.addMusic(info);
    }

    private void addAll(List<TemporaryMusicBean> list) {
        // Clears the store first, then writes all converted beans in one addAll call, so the store
        // is replaced by the given list.
        TemporaryMusicOperation.deleteAll();
        List<TemporaryMusicInfo> temporaryInfo = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            TemporaryMusicInfo info = new TemporaryMusicInfo();
            TemporaryMusicBean bean = list.get(i);
            info.setId(bean.getId());
            info.setResource_music_id(bean.getResource_music_id());
            info.setName(bean.getName());
            info.setMusic_path(bean.getMusic_path());
            if (bean.getImage_path() != null) {
                info.setImage_path(bean.getImage_path());
            }
            if (bean.getContent() != null) {
                info.setContent(bean.getContent());
            }
            if (bean.getCacheMusicPath() != null) {
                info.setCacheMusicPath(bean.getCacheMusicPath());
            }
            temporaryInfo.add(info);
        }
        TemporaryMusicOperation.addAll(temporaryInfo);
    }
}
