package com.welrotec.intutracksct.Utilities

import androidx.core.content.FileProvider

/**
 * The app's own FileProvider, declared in the manifest under this class's name as its authority.
 */
class GenericFileProvider : FileProvider()
