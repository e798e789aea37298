/*
 * Declares a class with no fields or methods.
 */
package selsadex.surviveconquer;

public class Resource {
}
