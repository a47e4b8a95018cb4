/*
 * Empty subclass that inherits every behaviour of MainActivity unchanged.
 */
package com.brasavio.parktycoon.dog.f2p;

public class Main extends MainActivity {

}
