package com.zenbefen.android.main.favor;

/**
 * The program's name for the favourites store. The rows, their keys (data_id and module_id) and
 * the add/remove/isFavor/list calls are those of the factory FavoriteUtil, which stores
 * main.bean.FavorBean in FinalDb; the HandleFavor and IsFavor callbacks come with it.
 */
public class FavoriteUtil extends com.zenbefen.android.factory.util.FavoriteUtil {
}
