/*
 * Holds one image's name and URL, each defaulting to empty.
 */
package com.ralralor.warehouse.http.upload

class ImageUrl {
     var imageName = ""
     var imageUrl = ""
}
