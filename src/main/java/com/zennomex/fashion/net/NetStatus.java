/*
 * States of one request, from not sent to reply delivered or failed.
 */
package com.zennomex.fashion.net;

public enum NetStatus{
    idle,		
    loading,	
    loaded,		
    load_success,
    failed }
