/*
 * Declares an empty class with no fields or behaviour.
 */
package com.alsato.boost.gameboost.model;

public class GameBoostOtherModel
{
}
