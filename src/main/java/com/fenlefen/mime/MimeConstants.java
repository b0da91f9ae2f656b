/*
 * Shared string constants for MIME handling: header names, parameter names found inside header
 * values, Content-Transfer-Encoding tokens, and disposition types and parameters for
 * Content-Disposition. As interface fields they are implicitly public, static and final. HeaderSet
 * compares header names against CONTENT_LENGTH and CONTENT_LENGTH_LOW.
 */
package com.fenlefen.mime;

public interface MimeConstants {
	public static final String CONTENT_ID = "Content-Id";
	/**
	 * Lowercase parameter names as they appear inside header values, such as the boundary
	 * parameter of a multipart Content-Type.
	 */
	public static final String BOUNDARY = "boundary";
	public static final String PROTOCOL = "protocol";

	public static final String TYPE = "type";
	public static final String CONTENT_TYPE = "Content-Type";
	public static final String CONTENT_MD5 = "Content-MD5";
	public static final String CONTENT_DISPOSITION = "Content-Disposition";
	public static final String CONTENT_DESCRIPTION = "Content-Description";
	public static final String CONTENT_TRANSFER_ENC = "Content-Transfer-Encoding";
	/**
	 * HeaderSet.write skips this header, comparing names case-insensitively.
	 */
	public static final String CONTENT_LENGTH = "Content-Length";
	/**
	 * Lowercase spelling, compared against names lowercased in separateContentHeaders.
	 */
	public static final String CONTENT_LENGTH_LOW = "content-length";
	public static final String CHARSET = "charset";
	public static final String ENCODING = "encoding";

	public static final String SOAP_ACTION = "SOAPAction";

    /**
     * Top-level media type name, as in multipart/mixed.
     */
    public static final String MULTIPART = "multipart";
    public static final String ORIGINAL_CONTENT_ID = "X-Fenlefen-Content-Id";
    public static final String X_CONTENT_TYPE_OPTIONS = "X-Content-Type-Options";
    /**
     * Token values for the Content-Transfer-Encoding header.
     */
    public static final String SEVEN_BIT = "7bit";
    public static final String EIGHT_BIT = "8bit";
    public static final String QUOTED_PRINTABLE = "quoted-printable";
    public static final String BASE64 = "base64";
    public static final String BINARY = "binary";

    /**
     * Disposition types, the first token of a Content-Disposition value.
     */
    public static final String DISPOSITION_TYPE_INLINE = "inline";
    public static final String DISPOSITION_TYPE_ATTACHMENT = "attachment";
    public static final String DISPOSITION_TYPE_FORM_DATA = "form-data";
    public static final String DISPOSITION_TYPE_SUGNAL = "signal";
    public static final String DISPOSITION_TYPE_ALERT = "alert";
    public static final String DISPOSITION_TYPE_ICON = "icon";
    public static final String DISPOSITION_TYPE_RENDER = "render";
    public static final String DISPOSITION_TYPE_RECIPIENT_LIST_HISTORY = "recipient-list-history";
    public static final String DISPOSITION_TYPE_SESSION = "session";
    public static final String DISPOSITION_TYPE_AIB = "aib";
    public static final String DISPOSITION_TYPE_EARLY_SESSION = "early-session";
    public static final String DISPOSITION_TYPE_RECIPIENT_LIST = "recipient-list";
    public static final String DISPOSITION_TYPE_NOTIFICATION = "notification";
    public static final String DISPOSITION_TYPE_BY_REFERENCE = "by-reference";
    public static final String DISPOSITION_TYPE_INFO_PACKAGE = "info-package";
    public static final String DISPOSITION_TYPE_RECORDING_SESSION = "recording-session";

    /**
     * Parameter names that can follow the disposition type in a Content-Disposition value.
     */
    public static final String DISPOSITION_PARAMETER_FILENAME = "filename";
    public static final String DISPOSITION_PARAMETER_CREATION_DATE = "creation-date";
    public static final String DISPOSITION_PARAMETER_MODIFICATION_DATE = "modification-date";
    public static final String DISPOSITION_PARAMETER_READ_DATE = "read-date";
    public static final String DISPOSITION_PARAMETER_SIZE = "size";
    public static final String DISPOSITION_PARAMETER_NAME = "name";
    public static final String DISPOSITION_PARAMETER_VOICE = "voice";
    public static final String DISPOSITION_PARAMETER_HANDLING = "handling";
    public static final String DISPOSITION_PARAMETER_PREVIEW_TYPE = "preview-type";

    public static final String HSTS_HEADER = "Strict-Transport-Security";
    /**
     * Value paired with the X-Content-Type-Options header.
     */
    public static final String X_CONTENT_TYPE_OPTION_NOSNIFF = "nosniff";
}
