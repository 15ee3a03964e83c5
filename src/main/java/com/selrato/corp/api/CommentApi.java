/*
 * Declares a public class in the api package that has no fields or methods.
 */
package com.selrato.corp.api;

public class CommentApi {
}
