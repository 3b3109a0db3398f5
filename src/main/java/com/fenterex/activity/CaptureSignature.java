package com.fenterex.activity;

import com.fenterex.pod.SignatureCapture;

/**
 * The inspection's signature screen: the same screen as the POD's SignatureCapture.
 */
public class CaptureSignature extends SignatureCapture {
}
