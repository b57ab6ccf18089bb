/*
 * Carries one int position in a public, mutable field.
 */
package com.landeza.emotionmake.entity;

public class MessageEvent {

    public int position;

    public MessageEvent(int position) {
        this.position=position;
    }

}
