/*
 * Holds a single path string, which is empty by default.
 */
package com.landeza.emotionmake.entity

class Biaoqing(var path: String = "") {
}
