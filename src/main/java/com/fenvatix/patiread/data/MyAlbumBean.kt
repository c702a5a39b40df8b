/*
 * Holds a list of photos, each with its album id and image URL.
 */
package com.fenvatix.patiread.data

class MyAlbumBean {

    var photoList: List<PhotoListBean>? = null

    class PhotoListBean {
        var albumsId: String? = null
        var imageUrl: String? = null
    }

}
