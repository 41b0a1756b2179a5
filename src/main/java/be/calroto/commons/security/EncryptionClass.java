package be.calroto.commons.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPBEEncryptedData;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcPBEDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPBEKeyEncryptionMethodGenerator;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.util.io.Streams;

/**
 * Chiffrement PGP symétrique (par phrase de passe) d'un tableau d'octets, avec BouncyCastle.<br>
 * NoSuchProviderException est déclarée pour les appelants (Config) : les opérations passent par l'API
 * légère de BouncyCastle et ne demandent pas de fournisseur JCE.
 */
public class EncryptionClass {

	/**
	 * Chiffre des données avec une phrase de passe.
	 * 
	 * @param data les données en clair
	 * @param passPhrase la phrase de passe
	 * @param fileName le nom mis dans le paquet littéral, ou null (console)
	 * @param algorithm l'algorithme, voir SymmetricKeyAlgorithmTags (9 = AES-256)
	 * @param armor true pour un résultat en texte ASCII (armure PGP)
	 * @return les données chiffrées
	 */
	public static byte[] encrypt(byte[] data, char[] passPhrase, String fileName, int algorithm, boolean armor)
			throws IOException, NoSuchProviderException, PGPException {
		// Paquet littéral contenant les données
		ByteArrayOutputStream literal = new ByteArrayOutputStream();
		PGPLiteralDataGenerator lData = new PGPLiteralDataGenerator();
		OutputStream pOut = lData.open(literal, PGPLiteralData.BINARY, (fileName == null) ? PGPLiteralData.CONSOLE
				: fileName, data.length, new Date());
		pOut.write(data);
		lData.close();
		byte[] bytes = literal.toByteArray();

		// Chiffrement du paquet
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		OutputStream out = armor ? new ArmoredOutputStream(result) : result;
		PGPEncryptedDataGenerator encGen = new PGPEncryptedDataGenerator(new BcPGPDataEncryptorBuilder(algorithm)
				.setWithIntegrityPacket(true).setSecureRandom(new SecureRandom()));
		encGen.addMethod(new BcPBEKeyEncryptionMethodGenerator(passPhrase));
		OutputStream encOut = encGen.open(out, bytes.length);
		encOut.write(bytes);
		encOut.close();
		out.close();
		return result.toByteArray();
	}

	/**
	 * Déchiffre des données (en armure ou non) chiffrées par encrypt.
	 * 
	 * @param data les données chiffrées
	 * @param passPhrase la phrase de passe
	 * @return les données en clair
	 * @throws PGPException si la phrase de passe est fausse ou les données altérées
	 */
	public static byte[] decrypt(byte[] data, char[] passPhrase) throws IOException, NoSuchProviderException,
			PGPException {
		InputStream in = PGPUtil.getDecoderStream(new ByteArrayInputStream(data));
		BcPGPObjectFactory pgpF = new BcPGPObjectFactory(in);
		Object o = pgpF.nextObject();
		// Le premier objet peut être un paquet marqueur
		PGPEncryptedDataList enc = (o instanceof PGPEncryptedDataList) ? (PGPEncryptedDataList)o
				: (PGPEncryptedDataList)pgpF.nextObject();
		PGPPBEEncryptedData pbe = (PGPPBEEncryptedData)enc.get(0);
		InputStream clear = pbe.getDataStream(new BcPBEDataDecryptorFactory(passPhrase,
				new BcPGPDigestCalculatorProvider()));
		PGPLiteralData ld = (PGPLiteralData)new BcPGPObjectFactory(clear).nextObject();
		byte[] result = Streams.readAll(ld.getInputStream());
		if (pbe.isIntegrityProtected() && !pbe.verify())
			throw new PGPException("Message failed integrity check");
		return result;
	}
}
