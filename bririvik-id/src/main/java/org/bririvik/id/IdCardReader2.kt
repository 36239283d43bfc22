/*
 * Reads a chip identity card through a card terminal and publishes each result into a shared
 * concurrent map that callers poll by key. readCard drives the whole session: it opens the channel
 * and runs PACE with a key taken from the document number, falling back to BAC when EF_COM cannot
 * be read. It then reads the citizen data, face photo and SOD, and finally calls chip
 * authentication, data group bundling and passive authentication in that order. The data group
 * fields act as a per-read cache that readCard clears first and the later steps fill lazily, so
 * each group is read from the card at most once per session.
 */
package org.bririvik.id

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.InputStream
import java.security.MessageDigest
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Arrays
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.logging.Logger

import javax.smartcardio.CardTerminal

import net.sf.scuba.smartcards.CardServiceException
import org.jmrtd.BACKey
import org.jmrtd.PACEKeySpec
import org.jmrtd.PassportService
import org.jmrtd.lds.PACEInfo
import org.jmrtd.lds.SODFile
import org.jmrtd.lds.SecurityInfo
import org.jmrtd.lds.icao.DG1File
import org.bririvik.id.model.CardAuthModel
import org.bririvik.id.model.CardFileModel
import org.bririvik.id.model.CardPassiveAuthModel
import org.bririvik.id.model.CardReaderModel
import org.bririvik.id.model.CitizenInfoModel
import org.bririvik.id.model.CitizenPhotoModel
import org.bririvik.id.model.DSCertModel
import org.bririvik.id.model.EFDG13Model
import org.bririvik.id.model.ErrorModel
import org.bririvik.id.model.InfoModel
import org.bririvik.id.model.MRZInfoModel

/**
 * Results are written under fixed keys ("Error", "CitizenInfo", "CitizenPhoto", "EvtFacePhoto") or
 * under each model's type. Every failing step writes to the same "Error" key, so only the last
 * error of a read survives.
 */
public class IdCardReader2(private val cardTerminal: CardTerminal, private val results: ConcurrentHashMap<String, Any>) {
    companion object {
        private val logger = Logger.getLogger(org.bririvik.id.IdCardReader2::class.java.name)

        @JvmStatic
        fun readStream(inputStream: java.io.InputStream?): ByteArray {
            val bos = ByteArrayOutputStream()

            val buffer = ByteArray(16384)
            var read: Int = inputStream!!.read(buffer, 0, buffer.size)
            while (read != -1) {
                bos.write(buffer, 0, read)
                read = inputStream.read(buffer, 0, buffer.size)
            }
            bos.flush()
            return bos.toByteArray()
        }
    }

    init {
        logger.level = SICI.LOG_LEVEL
    }

    //MRZ info
    private var documentNumber = "012345678"

    //CardAuth
    private var dg14Bytes: ByteArray? = null
    /**
     * Filled either by doChipAuthentication or lazily by readDataGroups or
     * doPassiveAuthentication. readCard clears it so a new card never reuses it.
     */
    private var dg14File: org.jmrtd.lds.icao.DG14File? = null
    private var chipAuthPassed = false
    /**
     * Holds the reader built over EF_DG13; readCard takes the citizen fields from its
     * readCardData.
     */
    private var dg13File: IdCardReader? = null
    private var dg13Model: EFDG13Model? = null
    private var dg1File: DG1File? = null
    var dg2File: org.jmrtd.lds.icao.DG2File? = null
    private var dg15File: org.jmrtd.lds.icao.DG15File? = null
    private var sodData: ByteArray? = null
    /**
     * Assigned only inside readCard after EF_SOD is parsed. doPassiveAuthentication called before
     * that throws on access, and its catch records an Error.
     */
    private lateinit var sodParser: SODFile
    /**
     * Kept across calls so readCardReaderInfo and readCard share one channel.
     */
    private var cardChannel: SmartCardService? = null

    private var citizenInfo = CitizenInfoModel()
    private lateinit var dsCert: DSCertModel
    private var citizenPhoto = CitizenPhotoModel()

    /**
     * Reflects only the most recent doChipAuthentication call.
     */
    val isChipAuthPassed: Boolean
        get() = chipAuthPassed

    /**
     * Bundles DG1 with the encoded DG2, DG15, DG13 and DG14 and, if present, the raw SOD into one
     * CardFileModel. Cached groups are reused and missing ones are read from the card. If any read
     * or parse throws, nothing is stored under the model type and only an Error is recorded.
     */
    public fun readDataGroups(service: PassportService) {
        try {
            if (dg1File == null) {
                this.dg1File = DG1File(service.getInputStream(PassportService.EF_DG1))
            }

            val dg1Model = CardFileModel("DG1", dg1File!!.encoded)
            if (dg2File == null) {
                this.dg2File = org.jmrtd.lds.icao.DG2File(service.getInputStream(PassportService.EF_DG2))
            }
            dg1Model.setDg2Data(dg2File!!.encoded)
            if (dg15File == null) {
                this.dg15File = org.jmrtd.lds.icao.DG15File(service.getInputStream(PassportService.EF_DG15))
            }
            dg1Model.setDg15Data(dg15File!!.encoded)

            if (dg13Model == null) {
                this.dg13Model = EFDG13Model(service.getInputStream(PassportService.EF_DG13))
            }
            dg1Model.setDg13Data(dg13Model!!.encoded)

            if (dg14File == null) {
                this.dg14File = org.jmrtd.lds.icao.DG14File(service.getInputStream(PassportService.EF_DG14))
            }
            dg1Model.setDg14Data(dg14File!!.encoded)
            if (this.sodData != null) {
                dg1Model.setSodData(sodData)
            }

            results[dg1Model.type] = dg1Model
        } catch (e: Exception) {
            logger.warning("read Data Group file$e")
            val errorModel = ErrorModel(e.message ?: e.toString())
            results["Error"] = errorModel
        }
    }

    /**
     * The flag is reset first, and the finally block always publishes a CardAuthModel, so a failed
     * or absent authentication still yields a false result alongside any Error.
     */
    public fun doChipAuthentication(service: PassportService) {
        chipAuthPassed = false
        try {
            // Keeping the parsed DG14 in the field lets readDataGroups and doPassiveAuthentication
            // use it without reading EF_DG14 again.
            dg14Bytes = org.bririvik.io.util.StreamUtils.toByteArray(service.getInputStream(PassportService.EF_DG14))
            this.dg14File = org.jmrtd.lds.icao.DG14File(ByteArrayInputStream(dg14Bytes))
            // Only entries of type org.jmrtd.lds.ChipAuthenticationPublicKeyInfo trigger authentication. The flag is set only after
            // that call returns without throwing, so with no such entry the result stays false.
            for (file in this.dg14File!!.securityInfos) {
                if (file is org.jmrtd.lds.ChipAuthenticationPublicKeyInfo) {
                    // Key id, key OID and public key come from each entry, while the cipher
                    // identifier passed is always the ECDH AES-CBC-CMAC-256 constant.
                    service.doEACCA(file.keyId, SecurityInfo.ID_CA_ECDH_AES_CBC_CMAC_256, file.objectIdentifier, file.subjectPublicKey)
                    chipAuthPassed = true
                    logger.info("aaaChip authenticate pass")
                }
            }
        } catch (e: Exception) {
            logger.warning("do Chip Auth$e")
            val errorModel = ErrorModel(e.message ?: e.toString())
            results["Error"] = errorModel
        } finally {
            val cardAuthModel = CardAuthModel(chipAuthPassed)
            results[cardAuthModel.type] = cardAuthModel
        }
    }

    /**
     * Hashes each data group with the SOD's digest algorithm and compares the result with the
     * SOD's stored hash for that group number. A group number missing from the SOD map compares
     * against null and counts as a mismatch.
     */
    public fun doPassiveAuthentication(service: PassportService) {
        try {
            val digest = MessageDigest.getInstance(sodParser.digestAlgorithm)
            val dataGroupHashes = sodParser.dataGroupHashes

            if (dg1File == null) {
                dg1File = DG1File(service.getInputStream(PassportService.EF_DG1))
            }
            var hash = digest.digest(dg1File!!.encoded)

            if (dg2File == null) {
                dg2File = org.jmrtd.lds.icao.DG2File(service.getInputStream(PassportService.EF_DG2))
            }
            var hash2 = digest.digest(dg2File!!.encoded)

            // DG1 and DG2 are checked first. On a mismatch, false is published and DG13 to DG15
            // are never read.
            if (!Arrays.equals(hash, dataGroupHashes[1]) || !Arrays.equals(hash2, dataGroupHashes[2])) {
                val cardAuthModel = CardPassiveAuthModel(false)
                results[cardAuthModel.type] = cardAuthModel
                return
            }

            // DG13 is hashed from bytes read fresh from the card, not from the cached dg13Model.
            hash = digest.digest(org.bririvik.io.util.StreamUtils.toByteArray(service.getInputStream(PassportService.EF_DG13)))

            if (dg14File == null) dg14File = org.jmrtd.lds.icao.DG14File(service.getInputStream(PassportService.EF_DG14))
            hash2 = digest.digest(dg14File!!.encoded)

            if (dg15File == null) dg15File = org.jmrtd.lds.icao.DG15File(service.getInputStream(PassportService.EF_DG15))
            var hash3 = digest.digest(dg15File!!.encoded)

            if (!Arrays.equals(hash, dataGroupHashes[13]) || !Arrays.equals(hash2, dataGroupHashes[14]) || !Arrays.equals(hash3, dataGroupHashes[15])) {
                val cardAuthModel = CardPassiveAuthModel(false)
                results[cardAuthModel.type] = cardAuthModel
            } else {
                val cardAuthModel = CardPassiveAuthModel(true)
                results[cardAuthModel.type] = cardAuthModel
            }
        } catch (e: Exception) {
            logger.warning("do Passive Chip Auth$e")
            val errorModel = ErrorModel(e.message ?: e.toString())
            results["Error"] = errorModel
        }
    }

    /**
     * mrzInfo must be non-null: a null throws here, before the try, so the caller gets the
     * exception instead of false. Returns true only when every step up to passive authentication
     * completes without throwing.
     */
    public fun readCard(mrzInfo: MRZInfoModel?): Boolean {
        this.documentNumber = mrzInfo!!.documentNumber
        var service: PassportService? = null
        if (cardChannel == null) {
            cardChannel = SmartCardService(cardTerminal)
        }

        return try {
            logger.info("Start to read ")
            cardChannel!!.open()
            // Clearing every cached group and the SOD bytes makes the lazy loaders in the later
            // steps read this card rather than a previous one.
            dg1File = null
            dg2File = null
            dg13File = null
            dg13Model = null
            dg14File = null
            dg15File = null
            sodData = null

            service = PassportService(
                cardChannel!!,
                PassportService.NORMAL_MAX_TRANCEIVE_LENGTH,
                PassportService.DEFAULT_MAX_BLOCKSIZE,
                false,
                false
            )
            try {
                service.open()

                //Get pace info
                val efCardAccess = org.jmrtd.lds.CardAccessFile(service.getInputStream(PassportService.EF_CARD_ACCESS)!!)
                val infos = efCardAccess.securityInfos
                // The CAN is the last six characters of the document number, so "AB1234567" gives
                // "234567". A number shorter than six characters throws
                // StringIndexOutOfBoundsException, which the outer catch turns into false.
                val canNumber =
                    documentNumber.substring(documentNumber.length - 6, documentNumber.length)
                val paceKey = PACEKeySpec.createCANKey(canNumber)
                var shouldSend = false
                // Every PACEInfo entry triggers a call. shouldSend records whether at least one did.
                for (si in infos) {
                    if (si is PACEInfo) {
                        val mappingType = PACEInfo.toParameterSpec(si.parameterId)
                        service.doPACE(paceKey, si.objectIdentifier, mappingType, si.parameterId)
                        shouldSend = true
                    }
                }
                // Receives whether at least one PACE run took place.
                service.sendSelectApplet(shouldSend)
                logger.info("Start read citizen")
                //public citizen info
                dg13File =
                    IdCardReader(service.getInputStream(PassportService.EF_DG13)!!)
                // EF_DG13 is opened twice: once for the field reader and once for the model later
                // bundled by readDataGroups.
                dg13Model = EFDG13Model(service.getInputStream(PassportService.EF_DG13))
                var idCardData = dg13File!!.readCardData()!!
                var securityFile: InputStream? = null
                try {
                    // If this file cannot be read, authenticate with a key built from the DG13 data
                    securityFile = service.getInputStream(PassportService.EF_COM)!!
                    securityFile.read()
                } catch (e: Exception) {
                    // The BAC document number is the last six characters of the card number, for
                    // example "001090012345" gives "012345".
                    val docNumber =
                        idCardData.cardNumber!!.substring(idCardData.cardNumber!!.length - 6, idCardData.cardNumber!!.length)

                    val dateOfBirth =
                        DateTimeFormatter.ofPattern("yyMMdd").format(LocalDateTime.parse(idCardData.dateOfBirth))
                    val expiryDate =
                        DateTimeFormatter.ofPattern("yyMMdd").format(LocalDateTime.parse(idCardData.expiryDate))
                    val bacKey = BACKey(docNumber, dateOfBirth, expiryDate)
                    service.doBAC(bacKey)
                }
                val cardInfo = IdCardData()
                idCardData.cardNumber?.substring(0, 5)
                cardInfo.cardNumber = idCardData.cardNumber
                cardInfo.fullName = idCardData.fullName
                cardInfo.dateOfBirth = idCardData.dateOfBirth
                cardInfo.gender = idCardData.gender
                cardInfo.nationality = idCardData.nationality
                cardInfo.issueDate = idCardData.issueDate
                cardInfo.expiryDate = idCardData.expiryDate
                // The contact address is taken from a different field depending on gender
                if (cardInfo.gender.equals("Nam", ignoreCase = true)
                ) {
                    cardInfo.contactAddress = idCardData.remarks
                } else {
                    cardInfo.contactAddress = idCardData.contactAddress
                }
                cardInfo.homeTown = idCardData.homeTown
                cardInfo.residence = idCardData.residence
                cardInfo.religion = idCardData.religion
                cardInfo.ethnicity = idCardData.ethnicity
                cardInfo.fatherName = idCardData.fatherName
                cardInfo.motherName = idCardData.motherName
                cardInfo.signature = idCardData.signature
                cardInfo.oldIdNumber = idCardData.oldIdNumber
                cardInfo.identityMark = idCardData.identityMark
                logger.info("Read Citizen done")


                // The same citizenInfo instance is reset and refilled on each read, so the map
                // entry always points to one object and fields left over from an earlier card are
                // cleared.
                citizenInfo.reset()
                citizenInfo.setCitizenInfo(cardInfo)
                results["CitizenInfo"] = citizenInfo
                //photo
                logger.info("Start read face ")


                val dg2Stream = service.getInputStream(PassportService.EF_DG2)
                // DG2 is always re-read here, so the cache holds this card's face data before
                // readDataGroups and passive authentication use it.
                this.dg2File = org.jmrtd.lds.icao.DG2File(dg2Stream)
                dg2Stream.close()
                var faceImageInfos = ArrayList<Any>()
                for (tl in this.dg2File!!.faceInfos) {
                    faceImageInfos.addAll(tl.faceImageInfos)
                }
                logger.info("Read face done")
                if (!faceImageInfos.isEmpty()) {
                    // Only the first face image of the first face info that has any images is
                    // used.
                    var biometricInfo = faceImageInfos.iterator().next() as org.jmrtd.lds.iso19794.FaceImageInfo
                    val imageSize = biometricInfo.imageLength
                    // The length is checked against the whole encoded DG2 before allocating, so a
                    // negative or oversized value cannot drive the array size. A stream shorter
                    // than the length makes readFully throw EOFException, which ends the read with
                    // false.
                    if (imageSize < 0 || imageSize > this.dg2File!!.encoded.size) {
                        throw IllegalArgumentException("Invalid face image length $imageSize")
                    }
                    val imageStream = DataInputStream(biometricInfo.imageInputStream)
                    var imageBytes = ByteArray(imageSize)
                    imageStream.readFully(imageBytes, 0, imageSize)

                    if (idCardData != null) {
                        var readerByte = ByteArrayInputStream(imageBytes, 0, imageSize)
                        citizenPhoto.reset()
                        citizenPhoto.setPhoto(readStream(readerByte))
                        results["CitizenPhoto"] = citizenPhoto


                        // A separate model holding the same photo bytes is published under
                        // "EvtFacePhoto".
                        val citizenPhoto = CitizenPhotoModel(this.citizenPhoto.photo)
                        results["EvtFacePhoto"] = citizenPhoto
                    }
                    imageStream.close()
                }

                logger.info("Start Read  SOD")

                securityFile = service.getInputStream(PassportService.EF_SOD)!!
                // The raw SOD bytes are kept so readDataGroups can attach them, and they are
                // parsed into sodParser for passive authentication.
                sodData = org.bririvik.io.util.StreamUtils.toByteArray(securityFile)
                val sodInput = ByteArrayInputStream(sodData)
                sodParser = SODFile(sodInput)

                val dsBa = sodParser!!.docSigningCertificate.getEncoded()
                // The DER certificate is wrapped in PEM armour, and the whole PEM text is then
                // Base64-encoded again before it is stored in DSCertModel.
                val pemCert = "-----BEGIN CERTIFICATE-----\n" +
                        Base64.getEncoder().encodeToString(dsBa) +
                        "\n-----END CERTIFICATE-----"

                val base64PemCert = Base64.getEncoder().encodeToString(pemCert.toByteArray())
                logger.info("Read SOD finish")
                val certModel = DSCertModel(base64PemCert)
                results[certModel.type] = certModel

                securityFile.close()
                sodInput.close()

                // Order matters: chip authentication caches DG14, and readDataGroups then finds
                // DG2, DG13, DG14 and the SOD bytes already loaded. Passive authentication runs
                // last because it needs sodParser.
                doChipAuthentication(service)
                val infoModel = InfoModel()
                infoModel.setEvent(SICI.Event.CARD_EVENT)
                infoModel.setCardStatus(SICI.CardStatus.CARD_READ_DONE)
                results[infoModel.type] = infoModel
                readDataGroups(service)
                //dg files readed
                doPassiveAuthentication(service)
                // Passive auth already done
                if (cardChannel != null)
                    cardChannel!!.close()
                service.close()
                logger.info("Read card success")
                true
            } catch (e: CardServiceException) {
                if (e.message.orEmpty().contains("Sending general authenticate failed")) {
                    logger.warning("Số căn cước công dân không đúng ")
                    val errorModel = ErrorModel("MRZToken")
                    results["Error"] = errorModel
                }else if (e.message.orEmpty().contains("PCD side exception in authentication token generation step")) {
                    logger.warning("Wrong MRZ "+e.message)
                    //wrong MRZ format
                    val errorModel = ErrorModel("MRZToken")
                    results["Error"] = errorModel
                }else {
                    logger.warning("Process Card $e")
                    val errorModel = ErrorModel(e.message ?: e.toString())
                    results["Error"] = errorModel
                }
                false
            }

        } catch (e: CardServiceException) {
            logger.warning("Card Open $e")
            false
        } catch (e: Exception) {
            logger.warning("Exception $e")
            false
        } finally {
            // Runs on every exit, so the channel and service are closed whether the read
            // succeeded, failed or threw.
            if(cardChannel!=null)
                cardChannel!!.close()
            service?.close()
        }

    }


    /**
     * Throws CardServiceException to the caller if the channel cannot be opened, since nothing
     * here catches it.
     */
    @Throws(CardServiceException::class)
    fun readCardReaderInfo(): CardReaderModel {
        // A channel already held is closed; the newly opened one replaces it and stays open.
        // readCard only creates a channel when none is held, so it reuses this one.
        cardChannel?.close()
        cardChannel = SmartCardService(cardTerminal)
        val channel = cardChannel!!
        channel.open()
        val atrByte = channel.getATR()
        // The reader is identified by the terminal's name plus the card's ATR bytes rendered as a
        // hex string.
        return CardReaderModel(cardTerminal.getName(), HexUtils.toHexString(atrByte))
    }
}
