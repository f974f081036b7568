package com.lokalise.sdk.utils

/**
 * Represents a string name - android resource name
 * */
@JvmInline
value class ResourceName(val resName: String)
