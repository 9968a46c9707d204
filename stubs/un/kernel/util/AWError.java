/* Stand-in for the host framework: the texts of the server's error codes; code n is genErrorFromServer[n - 1000]. */
package un.kernel.util;

public interface AWError {
    String[] genErrorFromServer = {
        "The declaration could not be stored",                    // 1000
        "The declaration was not found",                          // 1001
        "The declaration has already been registered",            // 1002
        "The declaration has already been assessed",              // 1003
        "The balance of the account is not sufficient",           // 1004
        "The user is not authorised for this customs office",     // 1005
        "The declarant is not authorised for this operation",     // 1006
        "The server could not compute the taxes",                 // 1007
    };
}
