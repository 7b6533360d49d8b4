/*
 * One no-argument method, so implementers get no data about the finished list.
 */
package zw.app.core.utils.callback;

public interface MusicPlayIcBack {
	/**
	 * 列表播放完毕清空播放按钮背景
	 */
	public void m_play_complete();
}
