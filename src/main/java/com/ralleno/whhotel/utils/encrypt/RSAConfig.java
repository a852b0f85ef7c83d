/*
 * Holds a private and a public RSA key as text in public static, non-final fields, so any code can
 * read or reassign them.
 */
package com.ralleno.whhotel.utils.encrypt;

public class RSAConfig {

    public static String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

    public static String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDHnBKrSwsxARWQRqS5KhvJXiUAo63A8vx5VQYIq3EFtif5jP8OPbFhSZmqlkxdhDUDRre0lOFa0enPqBFo4r63iGIUdyQ2uHhR2mVMLrQleMQg338AnAr3+o3A7d2x5zn6ANSqpq++ZC+eBfQPtsp+nvgIaUnTijlO2pk+qjDHWQIDAQAB";

}
