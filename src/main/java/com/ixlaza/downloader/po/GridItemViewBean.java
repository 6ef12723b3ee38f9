/*
 * Holds a single package-private RecImageView field and defines no methods.
 */
package com.ixlaza.downloader.po;

import com.ixlaza.downloader.view.RecImageView;

public class GridItemViewBean {
    RecImageView img_item_grid_game;

}
