package zw.app.core.base.adapter;

import android.content.Context;

import com.zw.snail.aibaoshuo.activity.R;

import java.util.List;

import zw.app.core.db.bean.ReadBook;

/**
 * 谁在说：推荐朗读格子, the star grid's cells in its own row layout.
 */
public class Said_ReadCommont_Grid_Adapter extends Said_commont_Grid_Adapter {

	public Said_ReadCommont_Grid_Adapter(Context con, List<ReadBook> listb) {
		super(con, listb, R.layout.said_readcommont_grid_item);
	}
}
