/*
 * Marker interface with no members, which HttpClient implements.
 */
package com.ixvebex.android.common_support.service

interface IHttpClient
