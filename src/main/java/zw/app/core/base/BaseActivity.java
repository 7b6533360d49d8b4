package zw.app.core.base;

/**
 * Base of the app's screens: the header (top_left, top_title, top_right) of BaseActivityNoResume.
 */
public class BaseActivity extends BaseActivityNoResume {
}
