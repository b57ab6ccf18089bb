/*
 * Callback that receives the clicked item's position together with its view.
 */
package com.landeza.emotionmake.util;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(int position, View view);

}
