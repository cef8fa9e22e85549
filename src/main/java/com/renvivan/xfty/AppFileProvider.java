package com.renvivan.xfty;

import androidx.core.content.FileProvider;

/**
 * description: 自定义FileProvider
 */
public class AppFileProvider extends FileProvider { }
