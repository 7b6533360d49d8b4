package zw.app.core.db.dao.media;

/**
 * 读本播放器: the Player without a SeekBar.
 */
public class ReadPlayer extends Player {

	public ReadPlayer() {
		super(null);
	}
}
