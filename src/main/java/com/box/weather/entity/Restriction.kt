/*
 * An empty class with no state or behaviour.
 */
package com.box.weather.entity

class Restriction
