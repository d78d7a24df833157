package com.pelritor.pluralisticmediation.model;

import java.io.Serializable;

/**
 * An image in a chat message.
 */
public class SendImage implements Serializable {

}
