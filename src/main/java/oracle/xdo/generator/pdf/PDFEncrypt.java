package oracle.xdo.generator.pdf;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.security.PDFStandardSecurity;

/**
 * The /Encrypt dictionary of the standard security handler. Its own strings are not encrypted.
 */
public class PDFEncrypt extends PDFObject
{
    private PDFStandardSecurity mStdSecurity;

    /**
     * level is the pdf-encryption-level asked for; the dictionary follows the revision and
     * algorithm of the handler built for it.
     */
    public PDFEncrypt(int objNo, int genNo, PDFStandardSecurity security, int level)
    {
        mObjNo = objNo;
        mGenNo = genNo;
        mStdSecurity = security;
    }

    @Override
    public long output(OutputStream out) throws IOException
    {
        PDFStandardSecurity s = mStdSecurity;
        int r = s.getRevision();
        beginDict();
        printL("/Filter /Standard /V " + (r == 2 ? 1 : r == 3 ? 2 : 4) + " /R " + r + " /Length " + s.getKeyLength());
        printL("/O <" + PDFString.dump(s.getO()) + "> /U <" + PDFString.dump(s.getU()) + "> /P " + s.getPermissions());
        if (r >= 4) {
            printL("/CF << /StdCF << /CFM /" + (s.getAlgorithm() == PDFStandardSecurity.ALGORITHM_AES ? "AESV2" : "V2")
                   + " /Length 16 /AuthEvent /DocOpen >> >> /StmF /StdCF /StrF /StdCF"
                   + (s.isEncryptMetadata() ? "" : " /EncryptMetadata false"));
        }
        return endDict(out);
    }
}
